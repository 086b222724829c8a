/*
 * Counts down, once a second, to when a lock locks again. Each tick stores the remaining
 * milliseconds in the row's holder, where LockDevice.buildUI compares them against a fresh delay,
 * and writes the time left into the status view. On finish it shows the locked status and clears
 * the holder's countdown, so the next buildUI can start a new one.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import device.ui.DeviceViewHolder;

public final class LockCountdownTimer extends CountDownTimer {

    final private DeviceViewHolder viewHolder;

    final private Context appContext;

    public LockCountdownTimer(long millisInFuture, @NonNull DeviceViewHolder viewHolder, @NonNull Context appContext) {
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
        // Whole seconds are split into hours, minutes and seconds, and zero parts are skipped:
        // 3725000 ms gives 3725 s, shown as "1h 2m 5s"; 3600000 ms gives just "1h"; under one
        // second leaves the string empty.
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
