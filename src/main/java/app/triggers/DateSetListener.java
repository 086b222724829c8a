/*
 * Receives the picked date and writes it into the shared calendar. It then chains straight into a
 * 24-hour time picker, whose TimeSetListener2 gets the same activity, calendar, date parts and
 * label, with code 1.
 */
package app.triggers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;

import java.util.Calendar;

import app.callbacks.TimeSetListener2;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    public final ZalnovelTriggerScheduleActivity activity;
    public final Calendar calendar;
    public final TextView dateLabel;

    public DateSetListener(ZalnovelTriggerScheduleActivity activity, Calendar calendar, TextView dateLabel)
    {
        this.activity = activity;
        this.calendar = calendar;
        this.dateLabel = dateLabel;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // Only year, month and day change, while hour and minute stay, so the time picker that
        // follows opens on the time already held. The month is zero-based, as DatePicker delivers
        // it.
        calendar.set(year, monthOfYear, dayOfMonth);

        new TimePickerDialog(
                activity,
                new TimeSetListener2(
                        activity,
                        calendar,
                        year,
                        monthOfYear,
                        dayOfMonth,
                        dateLabel,
                        1
                ),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        ).show();
    }
}
