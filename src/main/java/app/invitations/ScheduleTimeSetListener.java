/*
 * Second step of choosing the schedule's start. It sets the picked hour and minute on the Calendar
 * prepared by ScheduleDateSetListener and formats it with the shared SimpleDateFormat. It then
 * stores the text as the presenter schedule's begin and refreshes the view. The Calendar is shared
 * with the date step and changed in place.
 */
package app.invitations;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ScheduleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final InvitationScheduleActivity activity;
    public final Calendar calendar;
    public final int year;
    public final int month;
    public final int day;
    public final SimpleDateFormat dateFormat;

    public ScheduleTimeSetListener(InvitationScheduleActivity invitationScheduleActivity, Calendar calendar, int year, int month, int day, SimpleDateFormat dateFormat) {
        this.activity = invitationScheduleActivity;
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.dateFormat = dateFormat;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Calendar calendar = this.calendar;
        InvitationScheduleActivity invitationScheduleActivity = this.activity;
        invitationScheduleActivity.getClass();
        // Seconds and milliseconds are not reset, so they keep the values from when the date step
        // created the Calendar unless the format omits them.
        calendar.set(this.year, this.month, this.day, hourOfDay, minute);
        SchedulePresenter schedulePresenter = invitationScheduleActivity.presenter;
        Date time = calendar.getTime();
        String format = this.dateFormat.format(time);
        schedulePresenter.schedule.begin = format;
        schedulePresenter.refreshView();
    }
}
