/*
 * Shows a long toast about a minutes setting in the schedule form, choosing the message from kind.
 */
package app.reservations.tasks;

import android.widget.Toast;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ToastMinutesRunnable implements Runnable {
    public final int kind;
    public final ReservationHost target;

    public ToastMinutesRunnable(ReservationHost host, int kind) {
        this.kind = kind;
        this.target = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ReservationHost host = this.target;
        int messageId;
        switch (kind) {
            // kind 0 gives the limit-minutes message; any other value, negative ones included,
            // gives the block-minutes message.
            case 0:
                messageId = R.string.reservations_room_config_error_limit_minutes_too_big;
                break;
            default:
                messageId = R.string.reservations_room_config_error_block_minutes_too_big;
                break;
        }
        // The host must be a ReservationConfigCreationActivity, and run() must execute on a Looper
        // thread such as the main thread.
        ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) host;
        Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
    }
}
