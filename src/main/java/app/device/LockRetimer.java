/*
 * Counts down once a second and writes the time left into the row's status view, then shows the
 * locked status and clears the holder's countdown. LockDevice.buildUI creates this timer when it
 * replaces a running countdown that has drifted more than a second. Each tick stores the remaining
 * milliseconds that the drift check compares against.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import device.ui.DeviceViewHolder;

public final class LockRetimer extends CountDownTimer {

    final private DeviceViewHolder viewHolder;

    final private Context appContext;

    public LockRetimer(long millisInFuture, @NonNull DeviceViewHolder viewHolder, @NonNull Context appContext) {
        super(millisInFuture, DateUtils.SECOND_IN_MILLIS);

        this.viewHolder = viewHolder;
        this.appContext = appContext;
    }

    @Override
    public final void onFinish() {
        final DeviceViewHolder vh = viewHolder;
        vh.statusView.setText(appContext.getString(R.string.status_lock_locked));

        vh.countdown = null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onTick(long millisUntilFinished) {
        final DeviceViewHolder vh = viewHolder;

        vh.timerRemaining = millisUntilFinished;
        // Zero parts are dropped from the label: 125000 ms gives 125 s, shown as "2m 5s"; 60000 ms
        // gives "1m"; under one second leaves the string empty.
        int seconds = (int) (millisUntilFinished / 1000);
        String s = "";
        if (seconds >= 3600) {
            s += seconds / 3600 + "h";
            seconds %= 3600;
        }
        if (seconds >= 60)   {
            if (s.length() > 0) { s += " "; }
            s += seconds / 60 + "m";
            seconds %= 60;
        }
        if (seconds > 0) {
            if (s.length() > 0) { s += " "; }
            s += seconds + "s";
        }
        vh.statusView.setText(
                appContext.getResources().getString(R.string.device_timer_close, s)
        );
    }
}
