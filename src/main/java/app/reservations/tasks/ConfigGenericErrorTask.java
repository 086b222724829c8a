/*
 * Shows a long toast with the generic error text on the reservation configuration screen; both
 * branches show the same string, so the type value does not change what the user sees.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ConfigGenericErrorTask implements Runnable {
    public final int type;

    public final ReservationHost target;

    public ConfigGenericErrorTask(ReservationHost target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        // target must be a ReservationConfigCreationActivity, because each branch casts it before
        // using it as the toast context.
        switch (type) {
            case 0: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationConfigCreationActivity c = (ReservationConfigCreationActivity) target;
                Toast.makeText(c, c.getString(R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
