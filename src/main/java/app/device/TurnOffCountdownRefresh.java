/*
 * Drives the turn-off countdown text on a device card. It ticks once a second and stores the
 * remaining milliseconds on the holder, so the binder can compare them with a freshly computed
 * remainder before replacing the timer. On finish it shows the off status and clears itself from
 * the holder.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceCardViewHolder;

public final class TurnOffCountdownRefresh extends CountDownTimer {

    private final DeviceCardViewHolder holder;
    private final Context context;

    public TurnOffCountdownRefresh(long millisTimeout, DeviceCardViewHolder holder, Context context) {
        super(millisTimeout, 1000);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onFinish() {
        holder.statusView.setText(context.getString(R.string.status_off));
        holder.countDownTimer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        holder.remainingMillis = millisUntilFinished;

        String remainingTime = "";
        // Example: 3725000 ms gives 3725 s, which formats as "1h 2m 5s"; exactly 60 s gives "1m",
        // and under one second gives an empty string.
        int remainingTimeSeconds = (int) (millisUntilFinished / 1000);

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
