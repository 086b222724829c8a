/*
 * Applies a picked time to the schedule. It highlights the first label and icon as the fixed-time
 * choice, sets the start reference to NONE and writes hour and minute into the shared calendar. It
 * then stores the formatted start in timeEvent.begin and shows it as HH:mm in timeLabel.
 */
package app.triggers;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    public final ZalnovelTriggerScheduleActivity activity;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final Calendar calendar;
    public final TextView timeLabel;

    public TimeSetListener(ZalnovelTriggerScheduleActivity activity, TextView labelOne, TextView labelTwo, TextView labelThree, ImageView iconOne, ImageView iconTwo, ImageView iconThree, Calendar calendar, TextView timeLabel)
    {
        this.activity = activity;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.calendar = calendar;
        this.timeLabel = timeLabel;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        labelOne.setTextColor(activity.getAccentColor());
        labelTwo.setTextColor(activity.getColor(R.color.black));
        labelThree.setTextColor(activity.getColor(R.color.black));

        iconOne.setVisibility(View.VISIBLE);
        iconTwo.setVisibility(View.GONE);
        iconThree.setVisibility(View.GONE);

        activity.timeEvent.eventType = Trigger.TimeEvent.BeginReference.NONE;

        // Only hour and minute change, so the date already held by the calendar, such as one set
        // by DateSetListener, stays as it is.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        // The trailing 00 is literal, so begin always has zero seconds; e.g. with the calendar in
        // the location's zone, choosing 07:05 stores the held date followed by 07:05:00 and the
        // label shows 07:05.
        sdf.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(activity)));
        activity.timeEvent.begin = sdf.format(calendar.getTime());

        // The label uses the location's time zone too, so it shows the hour stored in begin.
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(activity)));
        String time = sdf2.format(calendar.getTime());
        timeLabel.setText(time);
    }
}
