/*
 * Chains a date pick into a time pick. The chosen year, zero-based month and day are set on a
 * current-time Calendar, leaving the hour and minute at now, and a 24-hour TimePickerDialog then
 * opens pre-filled with those, handing the date and format on to TimeSetListener2.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final LogAdapter owner;
    public final SimpleDateFormat format;

    public DateSetListener(LogAdapter owner, SimpleDateFormat format) {
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar mDate = Calendar.getInstance();
        mDate.set(year, month, dayOfMonth);
        TimePickerDialog dialog = new TimePickerDialog(owner.context,
                new TimeSetListener2(owner, mDate, year, month, dayOfMonth, format,0),
                mDate.get(Calendar.HOUR_OF_DAY),
                mDate.get(Calendar.MINUTE),
                true);

        dialog.show();
    }
}
