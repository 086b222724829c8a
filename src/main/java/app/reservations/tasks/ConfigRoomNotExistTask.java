/*
 * Shows a long toast on the reservation configuration screen saying the room does not exist; case
 * 0 and the default show the same text, so every type value gives the same message.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ConfigRoomNotExistTask implements Runnable {
    public final int type;

    public final ReservationHost target;

    public ConfigRoomNotExistTask(ReservationHost target, int index) {
        this.type = index;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                // The cast requires target to be a ReservationConfigCreationActivity; any other
                // ReservationHost fails here with ClassCastException.
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_room_not_exist), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.reservations_room_config_error_room_not_exist), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
