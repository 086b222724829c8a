/*
 * Edits one time event for a trigger: a recurring schedule of weekdays at a clock time, sunrise or
 * sunset, or a one-off start date. onCreate wires all views and shares one Calendar in the
 * location's time zone among the period toggle, time picker and start-date listeners. It then
 * loads timeEvent from the "event" extra or builds a recurring default stamped with the current
 * time. The day checkboxes write straight into timeEvent, while the other listener objects receive
 * the views and calendar they act on, and the save button gets code 9 with this activity. Views
 * are restored from timeEvent only at the end, after every listener is attached.
 */
package com.sylemex.zalnovel.triggers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.triggers.RecurrenceToggleListener;
import app.triggers.SunriseSelectListener;
import app.triggers.SunsetSelectListener;
import app.triggers.TimePickerClickListener;
import app.triggers.ActionClickListener;
import app.callbacks.ClickHandler;
import androidx.core.widget.CompoundButtonCompat;

public class ZalnovelTriggerScheduleActivity extends ZalnovelActivity {
    /**
     * The event being edited; the day checkbox listener writes into it, so it must be assigned
     * before any box changes state, which is why the setChecked calls come after the extraction
     * below.
     */
    public Trigger.TimeEvent timeEvent;
    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_trigger);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.date));
        }
        SegmentedGroup segPeriodType = (SegmentedGroup) this.findViewById(R.id.segPeriodType);
        segPeriodType.setTintColor(this.getAccentColor());
        LinearLayout linlaRecurrent = (LinearLayout) this.findViewById(R.id.linlaRecurrent);
        LinearLayout linlaTemporary = (LinearLayout) this.findViewById(R.id.linlaTemporary);
        // One listener serves all seven boxes and maps the sender's id to the matching day flag,
        // for example ticking the Wednesday box sets timeEvent.wednesday to true; any other id is
        // ignored.
        CompoundButton.OnCheckedChangeListener onDayCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch(buttonView.getId()) {
                    case R.id.checkMonday:
                        timeEvent.monday = isChecked;
                        break;

                    case R.id.checkTuesday:
                        timeEvent.tuesday = isChecked;
                        break;

                    case R.id.checkWednesday:
                        timeEvent.wednesday = isChecked;
                        break;

                    case R.id.checkThursday:
                        timeEvent.thursday = isChecked;
                        break;

                    case R.id.checkFriday:
                        timeEvent.friday = isChecked;
                        break;

                    case R.id.checkSaturday:
                        timeEvent.saturday = isChecked;
                        break;

                    case R.id.checkSunday:
                        timeEvent.sunday = isChecked;
                        break;
                }
            }
        };
        // Checkbox tint: grey when unchecked, accent color when checked.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] {  android.R.attr.state_checked }
        };

        int[] colors = new int[] {
                Color.GRAY,
                this.getAccentColor()
        };

        ColorStateList colorStateList = new ColorStateList(states,colors);

        CheckBox checkMonday = (CheckBox) findViewById(R.id.checkMonday);
        CheckBox checkTuesday = (CheckBox) findViewById(R.id.checkTuesday);
        CheckBox checkWednesday = (CheckBox) findViewById(R.id.checkWednesday);
        CheckBox checkThursday = (CheckBox) findViewById(R.id.checkThursday);
        CheckBox checkFriday = (CheckBox) findViewById(R.id.checkFriday);
        CheckBox checkSaturday = (CheckBox) findViewById(R.id.checkSaturday);
        CheckBox checkSunday = (CheckBox) findViewById(R.id.checkSunday);
        CompoundButtonCompat.setButtonTintList(checkMonday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkTuesday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkWednesday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkThursday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkFriday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkSaturday, colorStateList);
        CompoundButtonCompat.setButtonTintList(checkSunday, colorStateList);
        checkMonday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkTuesday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkWednesday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkThursday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkFriday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkSaturday.setOnCheckedChangeListener(onDayCheckedChangeListener);
        checkSunday.setOnCheckedChangeListener(onDayCheckedChangeListener);

        final LinearLayout linlaSunrise = (LinearLayout) this.findViewById(R.id.linlaSunrise);
        TextView tvSunrise = (TextView) this.findViewById(R.id.tvSunrise);
        ImageView checkSunrise = (ImageView) this.findViewById(R.id.checkSunrise);
        // The three selection marks share the accent tint; the restore code below shows exactly
        // one of them to mark time of day, sunrise or sunset as the current choice.
        checkSunrise.getDrawable().setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        final LinearLayout linlaSunset = (LinearLayout) this.findViewById(R.id.linlaSunset);
        TextView tvSunset = (TextView) this.findViewById(R.id.tvSunset);
        ImageView checkSunset = (ImageView) this.findViewById(R.id.checkSunset);
        checkSunset.getDrawable().setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);


        final LinearLayout linlaTimeDay = (LinearLayout) this.findViewById(R.id.linlaTimeDay);
        TextView tvTimeDay = (TextView) this.findViewById(R.id.tvTimeDay);
        TextView tvHour = (TextView) this.findViewById(R.id.tvHour);
        ImageView checkTimedDay = (ImageView) this.findViewById(R.id.checkTimeDay);
        checkTimedDay.getDrawable().setColorFilter(this.getAccentColor(), PorterDuff.Mode.SRC_ATOP);


        LinearLayout linlaStartDate = (LinearLayout) findViewById(R.id.linlaStartDate);
        final TextView tvStartDateValue = (TextView) this.findViewById(R.id.tvStartDateValue);

        // This single calendar in the location's time zone goes to the toggle, time picker and
        // start-date listeners and also seeds the default begin, so they all work on the same
        // instance.
        final Calendar timedDate = Calendar.getInstance();
        timedDate.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));

        segPeriodType.setOnCheckedChangeListener(new RecurrenceToggleListener(this, segPeriodType, linlaTemporary, linlaRecurrent, checkMonday, checkTuesday, checkWednesday, checkThursday, checkFriday, checkSaturday, checkSunday, tvStartDateValue, timedDate));

        linlaSunrise.setOnClickListener(new SunriseSelectListener (ZalnovelTriggerScheduleActivity.this, tvTimeDay, tvSunrise, tvSunset, checkTimedDay, checkSunrise, checkSunset));

        linlaSunset.setOnClickListener(new SunsetSelectListener(ZalnovelTriggerScheduleActivity.this, tvTimeDay, tvSunrise, tvSunset, checkTimedDay, checkSunrise, checkSunset));

        linlaTimeDay.setOnClickListener(new TimePickerClickListener(this, tvTimeDay, tvSunrise, tvSunset, checkTimedDay, checkSunrise, checkSunset, timedDate, tvHour));

        linlaStartDate.setOnClickListener(new ActionClickListener(ZalnovelTriggerScheduleActivity.this, timedDate, tvStartDateValue, 0));

        Button btnSave = (Button) findViewById(R.id.btnSaveSchedule);

        // Save button tint: grey while disabled, accent color while enabled, the same scheme as
        // the trigger creation button.
        int[][] statesSave = new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] {  android.R.attr.state_enabled }
        };

        int[] colorsSave = new int[] {
                this.getColor(R.color.grey_button),
                this.getAccentColor()
        };

        ColorStateList colorStateListSave = new ColorStateList(statesSave,colorsSave);

        ViewCompat.setBackgroundTintList(btnSave, colorStateListSave);

        btnSave.setOnClickListener(new ClickHandler(9, this));

        /*** Extract incoming event ***/
        if (getIntent().hasExtra("event")) {
            // The extra must hold a TimeEvent; any other parcelable type fails this cast.
            timeEvent = ((Trigger.TimeEvent) getIntent().getParcelableExtra("event"));
        } else {
            // Without an incoming event the default is recurring at a plain clock time, with begin
            // stamped from the shared calendar at the moment the screen opens.
            timeEvent = new Trigger.TimeEvent();
            timeEvent.periodType = Trigger.TimeEvent.PeriodType.RECURRENT;
            timeEvent.eventType = Trigger.TimeEvent.BeginReference.NONE;
            // Seconds are the literal 00, so a location-time reading of 14:37:52 is stored with
            // time part 14:37:00; the formatter uses the same zone as the calendar, so the stored
            // wall time is the location's, not the device's.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));
            timeEvent.begin = simpleDateFormat.format(timedDate.getTime());
        }
        // Restoring runs after the listeners are attached, so the setChecked calls here fire the
        // day listener, which writes the same values back into timeEvent.
        switch (timeEvent.periodType) {
            case RECURRENT:
                segPeriodType.check(R.id.btnRecurrent);
                checkMonday.setChecked(timeEvent.monday);
                checkTuesday.setChecked(timeEvent.tuesday);
                checkWednesday.setChecked(timeEvent.wednesday);
                checkThursday.setChecked(timeEvent.thursday);
                checkFriday.setChecked(timeEvent.friday);
                checkSaturday.setChecked(timeEvent.saturday);
                checkSunday.setChecked(timeEvent.sunday);
                switch (timeEvent.eventType) {
                    case NONE:
                        // Time-of-day mode: only its mark is shown and its label highlighted, then
                        // begin is parsed back to fill the hour text.
                        checkTimedDay.setVisibility(View.VISIBLE);
                        checkSunrise.setVisibility(View.GONE);
                        checkSunset.setVisibility(View.GONE);
                        tvTimeDay.setTextColor(getColor(R.color.blue_actionbar));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));
                        try {
                            // begin must match the pattern it was written with; a time part of
                            // 08:05:00 is shown as 08:05.
                            Date date = simpleDateFormat.parse(timeEvent.begin);

                            // This formatter uses the location time zone too, so the hour shown
                            // matches begin whatever the device zone is.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            timeFormat.setTimeZone(TimeZone.getTimeZone(Location.getTimezoneLocation(this)));

                            String dateInAnotherFormat = timeFormat.format(date);

                            tvHour.setText(dateInAnotherFormat);
                        } catch (ParseException e) {
                            // An unparsable begin only logs the stack trace; the hour text keeps
                            // its layout value and the rest of the screen still loads.
                            e.printStackTrace();
                        }
                        break;
                    // Sunrise and sunset modes show only their own mark and highlight their own
                    // label; the hour text is left unfilled.
                    case SUNRISE:
                        checkTimedDay.setVisibility(View.GONE);
                        checkSunrise.setVisibility(View.VISIBLE);
                        checkSunset.setVisibility(View.GONE);
                        tvSunrise.setTextColor(getColor(R.color.blue_actionbar));
                        break;

                    case SUNSET:
                        checkTimedDay.setVisibility(View.GONE);
                        checkSunrise.setVisibility(View.GONE);
                        checkSunset.setVisibility(View.VISIBLE);
                        tvSunset.setTextColor(getColor(R.color.blue_actionbar));
                        break;

                }
                break;
            case TEMPORARY:
                // A one-off event shows begin exactly as stored, in the full date-time pattern,
                // and leaves the day boxes in their layout state.
                segPeriodType.check(R.id.btnTemporary);
                tvStartDateValue.setText(timeEvent.begin);
                break;

        }
    }
}
