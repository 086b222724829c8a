/*
 * Represents a lock in a device list: it fills the lock's row and reads its battery over BLE.
 * buildUI reads lastChange as UTC in either of two formats and shows it as a relative time. When
 * timer and status are both positive, it works out the end time and starts or replaces a countdown
 * on the holder; otherwise it cancels any leftover countdown and shows the plain status.
 * readBattery sends an order and blocks the caller until a broadcast receiver fills a shared
 * result slot or 30 seconds pass. Every optional capability is reported as not supported.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import broadcast.BroadcastHelper;
import database.CalendarUtils;
import device.ui.DeviceViewHolder;
import utils.ByteUtils;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LockDevice extends Device {

    @Override
    public final void buildUI(final Context context, final RecyclerView.ViewHolder holder) {
        DeviceViewHolder vh = (DeviceViewHolder) holder;
        vh.itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // lastChange is read as a UTC instant, and the parsed date is reused below as the
        // countdown's start.
        formatter.setTimeZone(TimeZone.getTimeZone("utc"));
        Date date = null;
        long now = new Date().getTime();
        vh.description.setText(desc);
        // A missing, empty or literal "null" lastChange shows the no-changes text and leaves date
        // null.
        if (lastChange == null || lastChange.isEmpty() || lastChange.equals("null")) {
            vh.lastChangeView.setText(context.getString(R.string.no_changes));
        }
        else {
            try {
                date = formatter.parse(lastChange);
            } catch (ParseException e) {
                //second version: yyyy-MM-ddTHH:mm:ss followed by a two-character suffix
                String s = lastChange.replace('T', ' ');
                // After swapping T for a space, the last two characters are cut so the rest
                // matches the first pattern.
                String cutLast = s.substring(0, s.length() - 2);
                try {
                    date = formatter.parse(cutLast);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            // If both parses fail, date stays null and the row shows no changes.
            if (date == null) {
                vh.lastChangeView.setText(context.getString(R.string.no_changes));
            } else {
                // The label is relative to the now captured above, at one-second granularity and
                // in abbreviated form.
                vh.lastChangeView.setText(DateUtils.getRelativeTimeSpanString(
                        date.getTime(),
                        now,
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE));
            }
        }
        Drawable icon = context.getResources().getDrawable(R.drawable.lock);
        vh.icon.setImageDrawable(icon);

        vh.infoView.setVisibility(View.VISIBLE);
        vh.toggle.setDevice(this);

        // A countdown shows only while both timer and status are positive, and timer counts
        // seconds.
        if (timer > 0 && status > 0) {
            Calendar calendar = Calendar.getInstance();
            // The date parsed above from either timestamp format is used; if there is none, the
            // calendar keeps the current time and the countdown runs the full timer from now.
            if (date != null) {
                calendar.setTime(date);
            }
            // The end time is the last change plus timer seconds: a change at 12:00:00 UTC with
            // timer 90 ends at 12:01:30, so at 12:00:30 the delay is 60000 ms.
            calendar.add(Calendar.SECOND, timer);
            long onBytes  = calendar.getTimeInMillis();

            // If the end time has already passed, this branch leaves the holder's countdown and
            // the status text untouched.
            if (onBytes > new Date().getTime()) {
                long delay = onBytes - (new Date()).getTime();
                // A holder without a countdown gets a new one; one that is already running is kept
                // unless its last tick is off by more than a second.
                if (vh.countdown == null) {
                    vh.countdown = new LockCountdownTimer(delay, vh, context);
                    vh.countdown.start();
                } else {
                    // restart only when the running countdown drifted by more than a second
                    if (Math.abs(delay - vh.timerRemaining) > 1000) {
                        // Example: a delay of 60000 against a last tick of 59200 differs by 800
                        // and keeps the running timer; against 45000 it differs by 15000, so the
                        // old timer is cancelled first and only the new LockRetimer writes to the
                        // status view.
                        vh.countdown.cancel();
                        vh.countdown = new LockRetimer(delay, vh, context);
                        vh.countdown.start();
                    }
                }
            }
        }
        else {
            // A countdown left over from a recycled row is cancelled so it cannot write over the
            // status text.
            if (vh.countdown != null) {
                vh.countdown.cancel();
                vh.countdown = null;
            }
            vh.statusView.setText(getDeviceStatus(context));
            // Only status 1 switches the toggle on here; other values leave its state as it was.
            if (status == 1) {
                vh.toggle.setState(true);
            }
        }
        vh.toggle.setVisibility(View.VISIBLE);
        vh.detailsView.setVisibility(View.GONE);
        vh.actionView.setVisibility(View.GONE);
        vh.statusView.setVisibility(View.VISIBLE);
        vh.itemView.setPadding(0, 0, 0, 35);
    }

    @Override
    public final void readBattery(Context context) throws FailureDeviceActionException {
        // A one-element array serves as both the monitor and the result slot, because the
        // anonymous receiver cannot assign a local; 999 means no result yet.
        final int[] bleStatus = new int[]{999};
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 6;
        session.data = ByteUtils.encodeIntBytes(4, 0);
        // sendBleOrder returns the action string the reply broadcasts use, so the receiver is
        // filtered on it.
        String intentPool = sendBleOrder(session);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

        broadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                // Only the finished action is handled, and the receiver unregisters itself there,
                // so it acts once per call.
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
                    broadcastHelper.unregisterReceiver(this);
                    int status = intent.getIntExtra("status", 999);
                    if (status != 999) {
                        String[] response = intent.getStringArrayExtra("data");
                        // The first data string becomes bytes, and its first four are read as a
                        // big-endian int into battery, which is then cached and reported through
                        // actionMobile.
                        byte[] batteryR = CalendarUtils.toByteArray(response[0]);
                        ByteBuffer wrapped = ByteBuffer.wrap(batteryR);
                        battery = wrapped.getInt();
                        cache(context);
                        actionMobile(context, "battery");
                    }
                    synchronized (bleStatus) {
                        // The status is stored even when it is 999, and notify wakes the waiting
                        // caller.
                        bleStatus[0] = intent.getIntExtra("status", 999);
                        bleStatus.notify();
                    }
                }
            }
        }, new IntentFilter(intentPool));

        // wait for the BLE result broadcast
        try {
            synchronized (bleStatus) {
                // The caller blocks for up to 30 seconds; a slot still at 999 after waking, from a
                // timeout or from a 999 status, is reported as a failure.
                bleStatus.wait(TimeUnit.SECONDS.toMillis(30));
                if (bleStatus[0] == 999) {
                    throw new FailureDeviceActionException("Failed press button action");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is reported as the same failure.
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.LOCK);
    }

    @Override
    public final int getDeviceIconStatus(int status) {
        // Status 0 maps to icon_lock, 1 to icon_unlock, and any other value to senser.
        if (status == 0) {
            return R.drawable.icon_lock;
        } else if (status == 1) {
            return R.drawable.icon_unlock;
        } else {
            return R.drawable.senser;
        }
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.lock;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final String getFunction(Context context) { return context.getString(R.string.LOCK);}
}
