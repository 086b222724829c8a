/*
 * Ends a failed load on the reservations calendar screen: it hides the activity's progress bar,
 * then shows a long toast, with type 0 meaning the reservation does not exist and any other type
 * an unknown error.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

public final class ErrorToastTask implements Runnable {
    public final int type;

    public final ErrorCallback target;

    public ErrorToastTask(ErrorCallback target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) target;
                // The bar is hidden before the toast so the spinner does not stay up after the
                // error; target must be a ReservationsCalendarActivity for this cast.
                activity.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity, R.string.reservations_error_not_exists, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) target;
                activity.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
