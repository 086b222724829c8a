/*
 * Applies a date chosen in a DatePickerDialog to the presenter's calendar, then has the activity
 * show that date and the presenter refresh.
 */
package app.reservations.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity.DatePickerClickListener;

import java.util.Calendar;

public final class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DatePickerClickListener clickListener;

    public DatePickerDateSetListener(DatePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        CalendarAdapterTask presenter =
            clickListener.activity.presenter;
        // The dialog's month is zero-based like Calendar.MONTH, so it is stored unchanged; all
        // three fields are set before showSelectedDate and refresh so both read the new date.
        presenter.calendar.set(Calendar.YEAR, year);
        presenter.calendar.set(Calendar.MONTH, month);
        presenter.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Calendar calendar = presenter.calendar;
        ((ReservationsCalendarActivity) presenter.view).showSelectedDate(calendar);
        presenter.refresh();
    }
}
