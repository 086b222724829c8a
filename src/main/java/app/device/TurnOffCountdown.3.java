package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceViewHolder2;

/**
 * Counts down to the automatic turn-off in a list row and shows the time left.
 */
public final class TurnOffCountdown extends CountDownTimer {

    private final DeviceViewHolder2 holder;
    private final Context context;

    public TurnOffCountdown(long millisTimeout, DeviceViewHolder2 holder, Context context) {
        // Ticks once per second, matching the whole-second display.
        super(millisTimeout, 1000);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onFinish() {
        holder.statusView.setText(context.getString(R.string.status_off));

        // Clearing the holder's timer lets the next bind start a fresh countdown.
        holder.countDownTimer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The last remaining time is kept so buildUI can judge drift against a new estimate.
        holder.remainingMillis = millisUntilFinished;

        String remainingTime = "";
        int remainingTimeSeconds = (int) (millisUntilFinished / 1000);

        // Zero-valued units are left out: 3725 s shows as "1h 2m 5s" and 3600 s as "1h". Under 1 s
        // the text is empty.
        if (remainingTimeSeconds >= 3600) {
            remainingTime += remainingTimeSeconds / 3600 + "h";
            remainingTimeSeconds = remainingTimeSeconds % 3600;
        }
        if (remainingTimeSeconds >= 60) {
            if (remainingTime.length() > 0)
                remainingTime += " ";

            remainingTime += remainingTimeSeconds / 60 + "m";
            remainingTimeSeconds = remainingTimeSeconds % 60;
        }
        if (remainingTimeSeconds > 0) {
            if (remainingTime.length() > 0)
                remainingTime += " ";

            remainingTime += remainingTimeSeconds + "s";
        }

        holder.statusView.setText(
                context.getResources().getString(R.string.device_timer_turn_off, remainingTime)
        );
    }
}
