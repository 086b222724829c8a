package app.invitations;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds a time block to the shown day of the schedule: the first time picked is the block's start,
 * then a second picker asks for its end, and the block goes to SchedulePresenter.addTimeRange
 * (which rejects overlapping or reversed blocks). Times are in the location's time zone.
 */
public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {

    public final InvitationScheduleActivity activity;
    public final TimeZone timeZone;
    public final SimpleDateFormat format;
    // The start chosen first; null while the start is being picked.
    public final String start;

    public TimePickerListener(InvitationScheduleActivity activity, TimeZone timeZone, SimpleDateFormat format) {
        this(activity, timeZone, format, null);
    }

    public TimePickerListener(InvitationScheduleActivity activity, TimeZone timeZone, SimpleDateFormat format, String start) {
        this.activity = activity;
        this.timeZone = timeZone;
        this.format = format;
        this.start = start;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute are set. The date and seconds stay those of now in the
        // location's zone, and the string keeps whichever of them the format includes.
        Calendar calendar = Calendar.getInstance(this.timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        String picked = this.format.format(calendar.getTime());
        // First pick: a new listener carrying the start asks for the end. It opens at the start
        // time, so the end defaults to the same time.
        if (this.start == null) {
            new TimePickerDialog(this.activity,
                    new TimePickerListener(this.activity, this.timeZone, this.format, picked),
                    hourOfDay, minute, true).show();
        } else {
            this.activity.presenter.addTimeRange(this.start, picked);
        }
    }
}
