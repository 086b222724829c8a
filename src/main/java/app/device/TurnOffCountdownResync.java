/*
 * A one-second CountDownTimer that buildUI starts in place of a running countdown when the newly
 * computed time left differs from holder.remainingMillis by more than one second. It updates the
 * holder in the same way as the first countdown: each tick stores the time left and shows it as
 * hours, minutes and seconds in the status text. On finish it shows the off status and clears the
 * holder's timer reference.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;
import device.ui.DeviceCardViewHolder;

public final class TurnOffCountdownResync extends CountDownTimer {

    private final DeviceCardViewHolder holder;
    private final Context context;

    public TurnOffCountdownResync(long millis, final DeviceCardViewHolder holder, final Context context) {
        super(millis, 1000);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onFinish() {
        this.holder.statusText.setText(context.getString(R.string.status_off));
        // Clears the reference so the next bind starts a fresh timer rather than comparing against
        // a finished one.
        this.holder.countDownTimer = null;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.holder.remainingMillis = millisUntilFinished;
        // Integer division drops any fraction of a second. For example, 59999 ms gives "59s",
        // 60000 ms gives "1m", and 61000 ms gives "1m 1s".
        int millis = (int) (millisUntilFinished / 1000);
        String result = "";

        if (millis >= 3600) {
            result += Integer.toString(millis / 3600) + "h";
            millis %= 3600;
        }

        if (millis >= 60) {
            if (result.length() > 0) {
                result += " ";
            }
            result += Integer.toString(millis / 60) + "m";
            millis %= 60;
        }

        // A remainder of zero seconds adds nothing, so whole minutes or hours show no "0s".
        if (millis > 0) {
            if (result.length() > 0) {
                result += " ";
            }
            result += Integer.toString(millis) + "s";
        }

        Resources resources = this.context.getResources();
        this.holder.statusText.setText(resources.getString(R.string.device_timer_turn_off, result));
    }
}
