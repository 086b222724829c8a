/*
 * Counts down a device card's turn-off timer, ticking every 500 ms. Each tick stores the remaining
 * time in the holder, where buildUI compares it to detect drift, and writes the formatted time
 * into the status text. When the countdown finishes it shows the off status and clears
 * holder.countdown so a later bind can start a fresh one.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceCardViewHolder;
import util.HeaderUtils;

public final class TurnOffCountdownRestart extends CountDownTimer {

    private final DeviceCardViewHolder holder;
    private final Context context;
    public TurnOffCountdownRestart(long millisInFuture, DeviceCardViewHolder override, Context context) {
        super(millisInFuture, 500);
        this.holder = override;
        this.context = context;
    }

    @Override
    public final void onFinish() {
        this.holder.statusView.setText(this.context.getString(R.string.status_off));
        this.holder.countdown = null;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        holder.remainingMillis = millisUntilFinished;
        // Integer division drops partial seconds, so 1999 ms reads as 1 s, and under 1 s the text
        // passed to the status string is empty. Example: 3725 s gives an hour part through
        // formatUnit, then 125 s gives a minute part, and the remaining 5 s is appended as "5s".
        int secondsRemaining = (int) (millisUntilFinished / 1000);
        String str = "";

        //Strings for the hours, minutes and seconds
        if (secondsRemaining >= 3600) {
            str = HeaderUtils.formatUnit(secondsRemaining, 3600, new StringBuilder(str), "h");
            secondsRemaining %= 3600;
        }
        if (secondsRemaining >= 60) {
            if (str.length() > 0) {
                str = str + " ";
            }
            str = HeaderUtils.formatUnit(secondsRemaining, 60, new StringBuilder(str), "m");
            secondsRemaining %= 60;
        }
        if (secondsRemaining > 0) {
            if (str.length() > 0) {
                str = str + " ";
            }
            str = str + secondsRemaining + "s";
        }

        holder.statusView.setText(
                context.getResources().getString(R.string.device_timer_turn_off, str)
        );
    }
}
