/*
 * Completes a time range on the invitation schedule screen once the user picks an end time. The
 * start is read from the Calendar passed in at construction, which the caller sets beforehand, and
 * the end is a fresh Calendar in the given zone. Both are turned into text with the same
 * SimpleDateFormat and handed to the presenter's addTimeRange, so their layout depends only on
 * that format.
 */
package app.invitations;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final InvitationScheduleActivity activity;
    public final TimeZone timeZone;
    public final SimpleDateFormat dateFormat;
    public final Calendar calendar;

    public EndTimeSetListener(InvitationScheduleActivity invitationScheduleActivity, TimeZone timeZone, SimpleDateFormat simpleDateFormat, Calendar calendar) {
        this.activity = invitationScheduleActivity;
        this.timeZone = timeZone;
        this.dateFormat = simpleDateFormat;
        this.calendar = calendar;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        InvitationScheduleActivity invitationScheduleActivity = this.activity;
        invitationScheduleActivity.getClass();
        // Only hour and minute are overwritten, so the date and seconds of the end come from the
        // current moment in the given zone; a format showing just HH:mm would hide them.
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(this.timeZone);
        instance.set(Calendar.HOUR_OF_DAY, hourOfDay);
        instance.set(Calendar.MINUTE, minute);
        SchedulePresenter schedulePresenter = invitationScheduleActivity.presenter;
        Date time = this.calendar.getTime();
        DateFormat dateFormat = this.dateFormat;
        schedulePresenter.addTimeRange(dateFormat.format(time), dateFormat.format(instance.getTime()));
    }
}
