/*
 * Reacts to a change of the recurrent/temporary choice by swapping which layout is shown and
 * writing the matching period type into the activity's shared timeEvent. For recurrent it copies
 * the seven day checkboxes into the weekday flags. For temporary it makes sure timeEvent.begin
 * holds a start time and shows that time in the location's time zone.
 */
package app.triggers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerScheduleActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handle user input regarding the recurrence setting of the trigger schedule dialog
 */
public final class RecurrenceToggleListener implements RadioGroup.OnCheckedChangeListener
{
    public final ZalnovelTriggerScheduleActivity activity;
    public final SegmentedGroup typeGroup;
    public final LinearLayout temporaryLayout;
    public final LinearLayout recurrentLayout;
    public final CheckBox dayBox1;
    public final CheckBox dayBox2;
    public final CheckBox dayBox3;
    public final CheckBox dayBox4;
    public final CheckBox dayBox5;
    public final CheckBox dayBox6;
    public final CheckBox dayBox7;
    public final TextView temporaryTimeLabel;
    /**
     * The calendar shared with the date and time listeners; it supplies the start time when none
     * is stored yet.
     */
    public final Calendar calendar;

    public RecurrenceToggleListener(ZalnovelTriggerScheduleActivity activity, SegmentedGroup typeGroup, LinearLayout temporaryLayout, LinearLayout recurrentLayout, CheckBox dayBox1, CheckBox dayBox2, CheckBox dayBox3, CheckBox dayBox4, CheckBox dayBox5, CheckBox dayBox6, CheckBox dayBox7, TextView temporaryTimeLabel, Calendar calendar)
    {
        this.activity = activity;
        this.typeGroup = typeGroup;
        this.temporaryLayout = temporaryLayout;
        this.recurrentLayout = recurrentLayout;
        this.dayBox1 = dayBox1;
        this.dayBox2 = dayBox2;
        this.dayBox3 = dayBox3;
        this.dayBox4 = dayBox4;
        this.dayBox5 = dayBox5;
        this.dayBox6 = dayBox6;
        this.dayBox7 = dayBox7;
        this.temporaryTimeLabel = temporaryTimeLabel;
        this.calendar = calendar;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int checkedId)
    {
        // The segmented group's current checked id is read rather than checkedId; if it matches
        // neither button, nothing changes.
        int checkedType = typeGroup.getCheckedRadioButtonId();

        if (checkedType == R.id.btnRecurrent) {
            temporaryLayout.setVisibility(View.GONE);
            recurrentLayout.setVisibility(View.VISIBLE);

            activity.timeEvent.periodType = Trigger.TimeEvent.PeriodType.RECURRENT;
            // dayBox1 to dayBox7 map to Monday through Sunday in that order; the flags are copied
            // only at the moment of switching to recurrent.
            activity.timeEvent.monday = dayBox1.isChecked();
            activity.timeEvent.tuesday = dayBox2.isChecked();
            activity.timeEvent.wednesday = dayBox3.isChecked();
            activity.timeEvent.thursday = dayBox4.isChecked();
            activity.timeEvent.friday = dayBox5.isChecked();
            activity.timeEvent.saturday = dayBox6.isChecked();
            activity.timeEvent.sunday = dayBox7.isChecked();
        } else if (checkedType == R.id.btnTemporary) {
            temporaryLayout.setVisibility(View.VISIBLE);
            recurrentLayout.setVisibility(View.GONE);

            activity.timeEvent.periodType = Trigger.TimeEvent.PeriodType.TEMPORARY;

            // A null begin, as left by the sunrise and sunset listeners, is rebuilt from the
            // calendar.
            if (activity.timeEvent.begin == null) {
                // The trailing 00 is literal text in the pattern, so seconds are always written as
                // zero.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                sdf.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(activity)));
                temporaryTimeLabel.setText(sdf.format(calendar.getTime()));

                // The same instant is stored in UTC; e.g. with a location at UTC+2 and the
                // calendar at 14:30 local time, the label reads 14:30:00 and begin holds 12:30:00.
                sdf.setTimeZone(TimeZone.getTimeZone("utc"));
                activity.timeEvent.begin = sdf.format(calendar.getTime());
            } else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

                    sdf.setTimeZone(TimeZone.getTimeZone("utc"));
                    // An existing begin is read as UTC and reformatted in the location zone for
                    // the label; if it cannot be parsed, the stack trace is printed and the label
                    // keeps its old text.
                    Date activeDate = sdf.parse(activity.timeEvent.begin);

                    sdf.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(activity)));
                    temporaryTimeLabel.setText(sdf.format(activeDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
