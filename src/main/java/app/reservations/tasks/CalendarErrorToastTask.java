/*
 * Reports a calendar error on the reservations calendar screen. The callback is cast to
 * ReservationsCalendarActivity, its progress bar is hidden, and then a long toast is shown whose
 * message depends on kind.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

public final class CalendarErrorToastTask implements Runnable {
    public final int kind;
    public final ErrorCallback activity;

    public CalendarErrorToastTask(ErrorCallback calendarErrorCallback, int kind) {
        this.kind = kind;
        this.activity = calendarErrorCallback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ErrorCallback activity1 = this.activity;
        // Only 0 is matched explicitly. Any other value, for example 1 or -5, falls through to
        // default and shows the unused-reservations message.
        switch (kind) {
            case 0:
                // The callback must really be a ReservationsCalendarActivity; any other
                // ErrorCallback makes this cast throw ClassCastException.
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) activity1;
                activity.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                break;
            default:
                ReservationsCalendarActivity activity2 = (ReservationsCalendarActivity) activity1;
                activity2.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity2, R.string.reservations_error_you_still_have_unused_reservations, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
