/*
 * Shows a long toast on the reservation configuration screen for an error while creating a
 * configuration, choosing the text by type: 0 gives the generic error, 1 the
 * begin-smaller-than-end message, and any other value the interval-not-a-multiple-of-block-minutes
 * message.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ConfigCreationErrorTask implements Runnable {
    public final int type;

    public final ReservationHost target;

    public ConfigCreationErrorTask(ReservationHost target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        // Values other than 0 and 1 fall to the default, so a new code needs its own case above
        // it; every branch throws ClassCastException unless target is a
        // ReservationConfigCreationActivity.
        switch (type) {
            case 0: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_begin_is_smaller_than_end), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_interval_is_not_multiple_of_block_minutes), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
