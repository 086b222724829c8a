/*
 * Applies one of three calendar outcomes to the reservations calendar activity held in target,
 * chosen by action: an excluded-day notice in place of the list, a generic error toast, or a toast
 * saying the reservation is too far ahead.
 */
package app.reservations.tasks;

import android.view.View;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;

public final class CalendarMessageTask implements Runnable {
    public final int action;
    public final ErrorCallback target;

    public CalendarMessageTask(ErrorCallback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Action 0 shows the excluded-day notice, 1 the generic error, and any other value, for
        // example 2 or -1, the too-far-ahead error. Only action 0 touches the progress bar, which
        // the toast-only branches leave as it is.
        switch (action) {
            case 0: {
                // Each branch casts target, so it must be a ReservationsCalendarActivity or a
                // ClassCastException is thrown.
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) target;
                activity.invalidDayText.setText(activity.getString(R.string.reservations_list_day_excluded));
                activity.invalidDayText.setVisibility(View.VISIBLE);
                // The list and progress bar are both hidden so that only the notice text remains.
                // This branch shows no view other than the notice.
                activity.listView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                break;
            }
            case 1: {
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) target;
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) target;
                Toast.makeText(activity, R.string.reservations_error_anticipation_too_large, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
