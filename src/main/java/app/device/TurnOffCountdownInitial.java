/*
 * A CountDownTimer that ticks every second for the first countdown on a device card row. Each tick
 * stores the time left in holder.remainingMillis and writes it, as hours, minutes and seconds,
 * into the turn-off status text. buildUI compares that stored value to decide whether to resync.
 * When the timer finishes it shows the off status and clears holder.countDownTimer, so the next
 * bind can start a new timer.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;

import com.sylemex.zalnovel.R;
import device.ui.DeviceCardViewHolder;

/*
 * Shows the time left until the device turns off.
 */
public final class TurnOffCountdownInitial extends CountDownTimer {

    /**
     * The row's views, and the place where tick progress and the running timer are stored.
     */
    private final DeviceCardViewHolder holder;
    private final Context context;

    public TurnOffCountdownInitial(long millis, final DeviceCardViewHolder holder, final Context context) {
        super(millis, 1000);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onFinish() {
        this.holder.statusText.setText(context.getString(R.string.status_off));
        // Clearing the holder's reference lets buildUI create a new timer on the next bind instead
        // of resyncing a finished one.
        this.holder.countDownTimer = null;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        this.holder.remainingMillis = millisUntilFinished;
        // Whole seconds only; units that come to zero are skipped. For example, 3725000 ms is 3725
        // s, which gives "1h", then 125 s gives "2m", then 5 s gives "5s", for "1h 2m 5s". 3600000
        // ms gives just "1h", and under 1000 ms gives an empty string.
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
