/*
 * First step of choosing the schedule's start. After a date is picked, it builds a Calendar in the
 * given zone with that year, month and day, keeping the current time of day, and opens a 24-hour
 * time picker preset to that time. The same Calendar, date and format go to
 * ScheduleTimeSetListener, which finishes the value.
 */
package app.invitations;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class ScheduleDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final InvitationScheduleActivity activity;
    public final TimeZone timeZone;
    public final SimpleDateFormat dateFormat;

    public ScheduleDateSetListener(InvitationScheduleActivity invitationScheduleActivity, TimeZone timeZone, SimpleDateFormat simpleDateFormat) {
        this.activity = invitationScheduleActivity;
        this.timeZone = timeZone;
        this.dateFormat = simpleDateFormat;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        SimpleDateFormat simpleDateFormat = this.dateFormat;
        InvitationScheduleActivity invitationScheduleActivity = this.activity;
        invitationScheduleActivity.getClass();
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(this.timeZone);
        // Month is zero-based both in DatePicker and in Calendar, so it passes through unchanged.
        instance.set(year, month, day);
        new TimePickerDialog(invitationScheduleActivity, new ScheduleTimeSetListener(invitationScheduleActivity, instance, year, month, day, simpleDateFormat), instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), true).show();
    }
}
