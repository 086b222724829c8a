/*
 * Shows a long toast on the reservation configuration screen for an error while updating a
 * configuration: type 0 reports that the interval is not a multiple of the block minutes, and any
 * other type reports the begin-smaller-than-end error.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ConfigUpdateErrorTask implements Runnable {
    public final int type;

    public final ReservationHost target;

    public ConfigUpdateErrorTask(ReservationHost target, int index) {
        this.type = index;
        this.target = target;
    }

    @Override
    public void run() {
        // The numbering differs from ConfigCreationErrorTask, where 0 means the generic error, so
        // codes do not carry over between the two tasks.
        switch (type) {
            case 0: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_interval_is_not_multiple_of_block_minutes), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_begin_is_smaller_than_end), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
