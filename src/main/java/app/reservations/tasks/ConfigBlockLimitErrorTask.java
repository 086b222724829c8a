/*
 * Shows a long toast on the reservation configuration screen for a minutes limit error: type 0
 * reports that the block minutes are too big, and any other type reports that the limit minutes
 * are too big. The target must be a ReservationConfigCreationActivity, since both branches cast it
 * to one.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ConfigBlockLimitErrorTask implements Runnable {
    public final int type;

    public final ReservationHost target;

    public ConfigBlockLimitErrorTask(ReservationHost target, int index) {
        this.type = index;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_block_minutes_too_big), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_limit_minutes_too_big), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
