package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import broadcast.BroadcastHelper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Movement sensor variant that adds a cooking timer; it reports MOVEMENT as its original type so
 * shared movement handling still applies.
 */
public class MovementSafeCookingDevice extends MovementDevice {

    // Construct
    public MovementSafeCookingDevice() {
        originalType = Device.DeviceType.MOVEMENT;
        type = Device.DeviceType.MOVEMENT_SAFE_COOKING;
    }

    // Static
    public final HashMap<String,Integer> getEvents(Context context) {
        throw new UnsupportedOperationException();
    }
    public final String getFunction(Context context) {
        return context.getString(R.string.movement_safe_cooking);
    }
    public final int getDeviceIcon() {
        return R.drawable.icon_movement;
    }

    // Input
    public final DeviceInfo.SupportLevel supportsNotifications() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsTimer() { return DeviceInfo.SupportLevel.ADVANCED; }

    // Output
    public final void setTimer(Context context, int timer) throws FailureDeviceActionException {

        // Single-slot lock and result holder; 999 means no finished status yet, and the waiting
        // thread treats it as failure.
        int[] lock = new int[] { 999 };
        BleOrderSession settings = new BleOrderSession(context);
        settings.orderType = 2;
        settings.action = 12;
        // Packs the timer above the low byte and multiIndex into it, written big-endian in 4
        // bytes; timer 90 with index 1 gives 0x00005A01. Timers above 0xFFFFFF lose their top
        // bits.
        settings.data = ByteBuffer.allocate(4).putInt(timer << 8 | multiIndex).array();
        BroadcastHelper broadcast = BroadcastHelper.getInstance(context);
        broadcast.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the finished broadcast carries the status, so other intents on this action
                // are ignored and the receiver stays registered.
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    // Unregistered before taking the lock so a repeated finished broadcast cannot
                    // update the device twice.
                    broadcast.unregisterReceiver(this);
                    synchronized (lock) {
                        // Load status
                        lock[0] = intent.getIntExtra("status", 999);
                        // Update
                        if (lock[0] == 30) {
                            // The timer is stored, cached and sent to the API only after the
                            // device reports success (status 30), so a failed order leaves the
                            // local value unchanged.
                            MovementSafeCookingDevice.this.timer = timer;
                            cache(context);
                            apiUpdate(context, "timer");
                        }
                        // Unlock
                        lock.notify();
                    }
                }
            }
        }, new IntentFilter(settings.intentAction));
        // Sent once the receiver is registered, so a quick reply is not missed.
        sendBleOrder(settings);

        // Waits at most 30 seconds; on timeout or interrupt the slot is still 999 and the call
        // fails.
        synchronized (lock) {
            try { lock.wait(TimeUnit.SECONDS.toMillis(30)); } catch (InterruptedException e)
                { e.printStackTrace(); }
            // Only status 30 counts as success; an error status, or a finished broadcast that
            // carries no status (999), fails.
            if (lock[0] != 30)
                throw new FailureDeviceActionException("Set timer failed");
        }
    }
}
