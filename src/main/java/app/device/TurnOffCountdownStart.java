/*
 * Counts down the remaining turn-off time on a device card every 500 ms, keeping
 * holder.remainingMillis current so buildUI can tell whether its newly computed time has drifted.
 * Each tick rewrites the status text. At the end the off status is shown and holder.countdown is
 * cleared, which lets buildUI start a new countdown on a later bind.
 */
package app.device;

import android.content.Context;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;

import device.ui.DeviceCardViewHolder;
import util.HeaderUtils;

public final class TurnOffCountdownStart extends CountDownTimer {

    private final DeviceCardViewHolder holder;
    private final Context context;

    public TurnOffCountdownStart(long millisInFuture, DeviceCardViewHolder override, Context context) {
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
        // Partial seconds are truncated, so 1999 ms shows as 1 s, and below one second the status
        // string gets an empty text. Example: 3725 s passes 3725 to formatUnit for hours and keeps
        // 125, passes that for minutes and keeps 5, then appends "5s".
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
