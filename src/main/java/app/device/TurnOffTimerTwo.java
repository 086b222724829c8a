/*
 * Countdown that buildUI starts in place of a cancelled one; each half-second tick records the
 * remaining time in the holder and shows it as hours, minutes and seconds, and finishing shows the
 * off status and clears the holder's timer.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceCardViewHolder;

/**
 * Countdown shown on a plug list item until its timer turns it off
 *
 */
public final class TurnOffTimerTwo extends CountDownTimer {

    private final DeviceCardViewHolder holder;
    private final Context context;

    public TurnOffTimerTwo(long millisInFuture, DeviceCardViewHolder holder, Context context) {
        // The 500 ms interval makes the remaining time that buildUI reads at most half a second
        // old.
        super(millisInFuture, 500L);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onFinish() {
        holder.statusText.setText(context.getString(R.string.status_off));
        holder.countDownTimer = null;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Kept for buildUI's more-than-one-second check against a newly computed remaining time.
        holder.remainingMillis = millisUntilFinished;
        // Truncated to whole seconds with empty parts omitted: 125000 ms gives "2m 5s", 7260000
        // gives "2h 1m".
        int seconds = (int) (millisUntilFinished / 1000);
        String time = "";
        if (seconds >= 3600) {
            time += "" + (seconds / 3600) + "h";
            seconds -= (seconds / 3600) * 3600;
        }
        if (seconds >= 60) {
            if (time.length() > 0)
                time += " ";
            time += "" + (seconds / 60) + "m";
            seconds -= (seconds / 60) * 60;
        }
        if (seconds > 0) {
            if (time.length() > 0)
                time += " ";
            time += "" + (seconds) + "s";
        }
        holder.statusText.setText(context.getResources().getString(R.string.device_timer_turn_off, time));
    }
}
