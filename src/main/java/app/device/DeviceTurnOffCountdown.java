/*
 * Counts down to a device's automatic turn-off and shows the remaining time on its card. Each tick
 * stores the remaining milliseconds in the view holder and rewrites the status text. On finish the
 * text shows off and the holder's timer reference is cleared.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;
import device.ui.DeviceCardViewHolder;

public final class DeviceTurnOffCountdown extends CountDownTimer {
    public final DeviceCardViewHolder holder;
    public final Context context;

    public DeviceTurnOffCountdown(long millisInFuture, DeviceCardViewHolder holder) {
        // Ticks every 500 ms, so the whole-second text refreshes at least once per second.
        super(millisInFuture, 500);
        this.holder = holder;
        this.context = holder.statusText.getContext();
    }

    @Override
    public void onFinish() {
        holder.statusText.setText(context.getString(R.string.status_off));
        holder.countDownTimer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        holder.remainingMillis = millisUntilFinished;

        String time = "";
        // For 3725000 ms, 3725 s gives "1h", the remaining 125 s give "2m" and 5 s give "5s",
        // joined as "1h 2m 5s". Zero parts are skipped, and under one second yields empty text.
        int seconds = (int) (millisUntilFinished / 1000);
        if (seconds >= 3600) {
            time += seconds / 3600 + "h";
            seconds = seconds % 3600;
        }
        if (seconds >= 60) {
            if (time.length() > 0) time += " ";
            time += seconds / 60 + "m";
            seconds = seconds % 60;
        }
        if (seconds > 0) {
            if (time.length() > 0) time += " ";
            time += seconds + "s";
        }

        holder.statusText.setText(context.getResources().getString(R.string.device_timer_turn_off,
                time));
    }
}
