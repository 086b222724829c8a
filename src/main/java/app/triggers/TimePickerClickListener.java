/*
 * Opens a 24-hour time picker seeded from the shared calendar's hour and minute. The chosen time
 * goes to a TimeSetListener built from the same activity, labels, icons, calendar and time label,
 * so confirming a time selects the fixed-time option.
 */
package app.triggers;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;

import java.util.Calendar;

public final class TimePickerClickListener implements View.OnClickListener
{
    public final ZalnovelTriggerScheduleActivity activity;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    /**
     * Shared with the other schedule listeners; the picker reads it here, and TimeSetListener
     * writes the chosen time back into it.
     */
    public final Calendar calendar;
    public final TextView timeLabel;

    public TimePickerClickListener(ZalnovelTriggerScheduleActivity activity, TextView labelOne, TextView labelTwo, TextView labelThree, ImageView iconOne, ImageView iconTwo, ImageView iconThree, Calendar calendar, TextView timeLabel)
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
    public void onClick(View v)
    {
        // A new dialog and listener are built on every click, so each opening reflects the
        // calendar's current time; cancelling the dialog leaves the calendar and timeEvent
        // unchanged.
        new TimePickerDialog(
                activity,
                new TimeSetListener(
                        activity,
                        labelOne,
                        labelTwo,
                        labelThree,
                        iconOne,
                        iconTwo,
                        iconThree,
                        calendar,
                        timeLabel
                ),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        ).show();
    }
}
