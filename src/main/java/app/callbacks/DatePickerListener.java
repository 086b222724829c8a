/*
 * Handles a chosen date by opening a 24-hour time picker whose RangeEndTimeSetListener gets the
 * date parts, the shared SimpleDateFormat and a kind. Kind 0 treats owner as a LogAdapter and uses
 * its context. Any other kind treats owner as an InvitationScheduleActivity and passes kind 1 on.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    public final Object owner;
    public final SimpleDateFormat format;
    public final int kind;

    public DatePickerListener(Object owner, SimpleDateFormat format, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        switch (kind) {
            case 0:
                LogAdapter adapter = (LogAdapter) owner;
                // The Calendar starts at the current time, so set(year, month, day) keeps the
                // current hour and minute, and these seed the time picker. Month is zero-based, as
                // DatePicker supplies it.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(year, month, day);
                // The final true selects the 24-hour view.
                TimePickerDialog timePickerDialog = new TimePickerDialog(adapter.context, new RangeEndTimeSetListener(adapter, selectedCalendar, year, month, day, format, 0), selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
                break;
            default:
                InvitationScheduleActivity activity = (InvitationScheduleActivity) owner;
                Calendar selectedCalendar1 = Calendar.getInstance();
                selectedCalendar1.set(year, month, day);
                TimePickerDialog timePickerDialog2 = new TimePickerDialog(activity, new RangeEndTimeSetListener(activity, selectedCalendar1, year, month, day, format, 1), selectedCalendar1.get(Calendar.HOUR_OF_DAY), selectedCalendar1.get(Calendar.MINUTE), true);
                timePickerDialog2.show();
        }
    }
}
