/*
 * Shows a long toast telling the user that at least one day must be chosen; every kind, 0 or
 * otherwise, gives this same message.
 */
package app.reservations.tasks;

import android.widget.Toast;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;

public final class ToastDayRunnable implements Runnable {
    public final int kind;
    public final ReservationHost target;

    public ToastDayRunnable(ReservationHost host, int kind) {
        this.kind = kind;
        this.target = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ReservationHost host = this.target;
        switch (kind) {
            case 0:
            default:
                // The host must be a ReservationConfigCreationActivity, and run() needs a Looper
                // thread, such as the main thread, for the Toast.
                ReservationConfigCreationActivity activity = (ReservationConfigCreationActivity) host;
                Toast.makeText(activity, activity.getString(R.string.reservations_room_config_error_must_have_at_least_one_day), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
