/*
 * Represents a climate-reading device: it fixes its icon, display name and a few unsupported
 * capabilities, draws a plain status row, and reads its battery over Bluetooth. readBattery sends
 * a BLE order and registers a one-shot receiver on the signature that sendBleOrder returns. It
 * then blocks the calling thread until that receiver reports a status or 30 seconds pass. The
 * receiver sets the battery field, caches the device and wakes the waiting thread through a shared
 * one-element array.
 */
package app.device;

import android.view.View;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import broadcast.BroadcastHelper;
import app.bluetooth.scan.BluetoothHelpers;
import device.ui.DeviceCardViewHolder;
import database.CalendarUtils;

public class ThermometerDevice extends Device {

    @Override
    public final int getDeviceIcon() {
        return R.drawable.thermometer;
    }

    /**
     * This blocks the calling thread for up to 30 seconds. It returns normally only when a
     * finished broadcast carrying a status other than 999 arrives in time.
     */
    @Override
    public final void readBattery(Context context) throws FailureDeviceActionException {

        // The one-element array lets the anonymous receiver write a value that the outer method
        // reads, and it doubles as the monitor for wait and notify. A value of 999 means no status
        // yet.
        final int[] result = {999};

        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 6;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);

        // The returned signature is used as the intent filter action, so the receiver only sees
        // broadcasts for this order.
        String signature = sendBleOrder(session);

        final BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);
        broadcastManager.registerReceiver(new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {

                String action = intent.getStringExtra("action");
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {

                    // Unregistering on the first finished broadcast makes the receiver one-shot.
                    // Broadcasts with any other action extra are ignored and leave it registered.
                    broadcastManager.unregisterReceiver(this);

                    // A status of 999 leaves battery unchanged, and the waiter below then throws
                    // because the stored status is still 999.
                    if (intent.getIntExtra("status", 999) != 999) {

                        String hex = intent.getStringArrayExtra("data")[0];
                        // hexToBytes turns the first data entry into bytes, and ByteBuffer reads
                        // the first four of them big-endian. For example, bytes 00 00 00 50 give a
                        // battery of 80. Fewer than four bytes makes getInt throw.
                        battery = ByteBuffer.wrap(CalendarUtils.hexToBytes(hex)).getInt();

                        cache(context);

                        actionMobile(context, "battery");
                    }

                    synchronized (result) {

                        result[0] = intent.getIntExtra("status", 999);
                        result.notify();
                    }
                }
            }

        }, new IntentFilter(signature));

        // Block until the BLE order reports its status or 30 seconds pass
        try {
            synchronized (result) {

                result.wait(TimeUnit.SECONDS.toMillis(30));

                // The stored status is checked rather than the wake-up itself, so a timeout or a
                // spurious wake-up with no reply still throws.
                if (result[0] == 999)
                    throw new FailureDeviceActionException("Failed press button action");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    /**
     * The status argument is ignored, and the same icon is returned for every status.
     */
    @Override
    public final int getDeviceIconStatus(int status) {
        return R.drawable.thermometer;
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.CLIMATE);
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.CLIMATE);
    }

    /**
     * The holder must be a DeviceCardViewHolder, or the cast throws ClassCastException.
     */
    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder holder) {
        // A plain row: description, icon and the status text (temperature and humidity); this
        // kind has no direct controls.
        DeviceCardViewHolder ui = (DeviceCardViewHolder) holder;
        ui.description.setText(this.desc);
        ui.icon.setImageDrawable(context.getDrawable(getDeviceIcon()));
        ui.statusText.setText(getDeviceStatus(context));
        ui.statusText.setVisibility(View.VISIBLE);
        ui.toggleLayout.setVisibility(View.GONE);
        ui.firstActionButton.setVisibility(View.GONE);
        ui.secondActionButton.setVisibility(View.GONE);
    }

    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWidget() {
        return SupportLevel.NOT_SUPPORTED;
    }
}
