/*
 * Shows a long toast about a room problem in the schedule form, choosing the message from kind.
 */
package app.reservations.tasks;

import android.widget.Toast;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ToastRoomRunnable implements Runnable {
    public final int kind;
    public final ReservationHost target;

    public ToastRoomRunnable(ReservationHost host, int kind) {
        this.kind = kind;
        this.target = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ReservationHost host = this.target;
        int messageId;
        switch (kind) {
            // kind 0 reports the room as already configured; any other value reports it as not
            // existing.
            case 0:
                messageId = R.string.reservations_room_config_error_room_already_configured;
                break;
            default:
                messageId = R.string.reservations_room_config_error_room_not_exist;
                break;
        }
        // As in the other toast runnables, the host must be a ReservationConfigCreationActivity
        // and run() must execute on a Looper thread.
        ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) host;
        Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_LONG).show();
    }
}
