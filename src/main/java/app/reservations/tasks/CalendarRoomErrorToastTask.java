/*
 * Reports a room-related calendar error. The callback is cast to ReservationsCalendarActivity, its
 * progress bar is hidden, and a long toast is shown for either a missing room or a day on which
 * reservations are not allowed.
 */
package app.reservations.tasks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

public final class CalendarRoomErrorToastTask implements Runnable {
    public final int kind;
    public final ErrorCallback activity;

    public CalendarRoomErrorToastTask(ErrorCallback calendarRoomErrorCallback, int kind) {
        this.kind = kind;
        this.activity = calendarRoomErrorCallback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ErrorCallback activity1 = this.activity;
        // Kind 0 reports a missing room. Every other value, for example 1 or 7, reports the
        // disallowed reservation day.
        switch (kind) {
            case 0:
                // The callback must be a ReservationsCalendarActivity, otherwise the cast throws
                // ClassCastException before anything is shown.
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) activity1;
                activity.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity, R.string.reservations_room_config_error_room_not_exist, Toast.LENGTH_LONG).show();
                break;
            default:
                ReservationsCalendarActivity activity2 = (ReservationsCalendarActivity) activity1;
                activity2.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(activity2, R.string.reservations_error_the_day_of_the_reservation_is_not_allowed, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
