/*
 * Builds the screen for creating or editing one room's reservation schedule and keeps the form in
 * step with a RoomSchedule held by a ReservationConfigController. onCreate reads the room, and
 * optionally an existing schedule, from the launching Intent as JSON, then wires the widgets to
 * listener objects. Every edit writes into controller.settings first and then calls refreshViews,
 * which redraws the whole form from the schedule and decides whether saving is allowed. Start and
 * end hours are chosen in a dialog built by createTimePickerView, which offers only whole and half
 * hours; getCalendarFromPicker reads a picked time back as a Calendar.
 */
package com.sylemex.zalnovel.reservations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.WeakHashMap;

import app.callbacks.ActionClickListener2;
import app.callbacks.ClickDispatcher;
import app.callbacks.CompoundCheckListener;
import app.callbacks.SemaphoreInsertTask;
import app.callbacks.DismissDialogListener;
import app.callbacks.ReservationPickerFormatter;

import app.invitations.ChoiceDialogClickListener;

import app.reservations.tasks.ReservationConfigController;
import app.reservations.tasks.ReservationHost;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.widget.CompoundButtonCompat;

import database.CalendarUtils;

import org.json.JSONObject;

import androidx.core.view.ViewCompat;

/**
 * The activity is its own ReservationHost, so the controller's activity field points back here;
 * code below casts that field back to this class to reach refreshViews.
 */
public class ReservationConfigCreationActivity extends ZalnovelActivity implements ReservationHost {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Holds the Room, the RoomSchedule being edited and the editing flag, all filled in onCreate
     * before any view is refreshed.
     */
    public ReservationConfigController presenter;

    public TextView limitMinutesText = null;
    public TextView blockMinutesText = null;

    public CheckBox mondayCheck = null;
    public CheckBox tuesdayCheck = null;
    public CheckBox wednesdayCheck = null;
    public CheckBox thursdayCheck = null;
    public CheckBox fridayCheck = null;
    public CheckBox saturdayCheck = null;
    public CheckBox sundayCheck = null;
    public SwitchCompat allDaySwitch = null;

    public LinearLayout hoursFromLayout = null;
    public TextView hoursFromText = null;
    public LinearLayout hoursToLayout = null;
    public TextView hoursToText = null;
    public TextView timezoneFooterText = null;
    public Button saveButton = null;
    public Button deleteButton = null;

    public TextView quantityText = null;

    /**
     * The layout is set before super.onCreate, and every findViewById below needs it. If the room
     * or configuration JSON fails to parse, finish() is called but the rest of this method still
     * runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reservations_room_config_creation);

        super.onCreate(savedInstanceState);

        this.presenter = new ReservationConfigController(this);

        int accentColor = getAccentColor();
        // Two states: unchecked widgets are tinted gray and checked ones take the accent colour.
        // The same list tints the seven day boxes and the all-day switch thumb.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.GRAY,
                        getAccentColor()
                }
        );

        limitMinutesText = findViewById(R.id.tvLimitMinutes);
        blockMinutesText = findViewById(R.id.tvBlockMinutes);

        mondayCheck = findViewById(R.id.checkMonday);
        CompoundButtonCompat.setButtonTintList(mondayCheck, colorStateList);

        tuesdayCheck = findViewById(R.id.checkTuesday);
        CompoundButtonCompat.setButtonTintList(tuesdayCheck, colorStateList);

        wednesdayCheck = findViewById(R.id.checkWednesday);
        CompoundButtonCompat.setButtonTintList(wednesdayCheck, colorStateList);

        thursdayCheck = findViewById(R.id.checkThursday);
        CompoundButtonCompat.setButtonTintList(thursdayCheck, colorStateList);

        fridayCheck = findViewById(R.id.checkFriday);
        CompoundButtonCompat.setButtonTintList(fridayCheck, colorStateList);

        saturdayCheck = findViewById(R.id.checkSaturday);
        CompoundButtonCompat.setButtonTintList(saturdayCheck, colorStateList);

        sundayCheck = findViewById(R.id.checkSunday);
        CompoundButtonCompat.setButtonTintList(sundayCheck, colorStateList);

        allDaySwitch = findViewById(R.id.swAllDay);
        DrawableCompat.setTintList(allDaySwitch.getThumbDrawable(), colorStateList);

        hoursFromLayout = findViewById(R.id.linlaHoursFrom);
        hoursFromText = findViewById(R.id.tvHoursFrom);
        hoursToLayout = findViewById(R.id.linlaHoursTo);
        hoursToText = findViewById(R.id.tvHoursTo);
        timezoneFooterText = findViewById(R.id.tvTimezoneFooter);
        saveButton = findViewById(R.id.btnSaveRoomConfig);
        // The save button greys out while disabled, which refreshViews controls from the form's
        // completeness.
        ViewCompat.setBackgroundTintList(
                saveButton,
                new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled},
                                new int[]{android.R.attr.state_enabled}
                        },
                        new int[]{
                                getColor(R.color.grey_button),
                                getAccentColor()
                        }
                ));

        deleteButton = findViewById(R.id.btnDeleteRoomConfig);
        quantityText = findViewById(R.id.tvReservationsQuantity);

        ImageView fromArrow = findViewById(R.id.ivHoursFromArrow);
        ImageView toArrow = findViewById(R.id.ivHoursToArrow);

        Drawable fromDrawable = fromArrow.getDrawable();
        fromDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        Drawable toDrawable = toArrow.getDrawable();
        toDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        // The Intent is reached through the controller's host reference, which is this same
        // activity.
        ReservationConfigController controller = this.presenter;
        ReservationHost host = controller.activity;
        Activity activity = (ZalnovelActivity) host;
        Intent intent = activity.getIntent();
        try {
            controller.room = new Room();
            controller.room.readFromJson(new JSONObject(intent.getStringExtra("room")));
        } catch (Exception e) {
            activity.finish();
        }
        controller.settings = new RoomSchedule();
        // Without a room_configuration extra, a fresh schedule is bound to the parsed room by uid,
        // name and type, and editing stays false.
        if (intent.hasExtra("room_configuration")) {
            // An existing configuration is being edited
            controller.editing = true;
            try {
                controller.settings.fromJson(new JSONObject(intent.getStringExtra("room_configuration")));
            } catch (Exception e) {
                activity.finish();
            }
        } else {
            RoomSchedule schedule = controller.settings;
            Room room = controller.room;
            schedule.roomUid = room.uid;
            schedule.roomName = room.name;
            schedule.roomType = room.type;
        }

        ((ReservationConfigCreationActivity) host).refreshViews(controller.settings, controller.editing);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar()
                    .setTitle(this.getString(
                            R.string.reservations_room_config_title,
                            this.presenter.room.name
                    ));
        }

        // The listener fields are set by field initializers, which run at construction, so they
        // are already non-null here.
        mondayCheck.setOnCheckedChangeListener(checkedChangeListener);
        tuesdayCheck.setOnCheckedChangeListener(checkedChangeListener);
        wednesdayCheck.setOnCheckedChangeListener(checkedChangeListener);
        thursdayCheck.setOnCheckedChangeListener(checkedChangeListener);
        fridayCheck.setOnCheckedChangeListener(checkedChangeListener);
        saturdayCheck.setOnCheckedChangeListener(checkedChangeListener);
        sundayCheck.setOnCheckedChangeListener(checkedChangeListener);

        hoursFromLayout.setOnClickListener(hoursFromClickListener);
        hoursToLayout.setOnClickListener(hoursToClickListener);
        saveButton.setOnClickListener(saveClickListener);
        deleteButton.setOnClickListener(deleteClickListener);

        allDaySwitch.setOnCheckedChangeListener(allDayCheckListener);
    }

    public final CompoundCheckListener checkedChangeListener = new CompoundCheckListener(1, this);

    public final ClickDispatcher saveClickListener = new ClickDispatcher(13, this);

    public final SemaphoreInsertTask deleteClickListener = new SemaphoreInsertTask(15, this);

    /**
     * Opens a dialog with the hour picker set to the schedule's current start time, or to
     * CalendarUtils.getCalendar(context) when the schedule has no start yet. The OK handler
     * receives the picker view so it can read the chosen value.
     */
    public final View.OnClickListener hoursFromClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            ReservationConfigCreationActivity activity = ReservationConfigCreationActivity.this;
            ReservationConfigController controller = activity.presenter;
            RoomSchedule schedule = controller.settings;
            Context context = (Context) controller.activity;
            Calendar start = schedule.startCalendar(context);
            View pickerView = activity.createTimePickerView(start == null ? CalendarUtils.getCalendar(context) : start);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(pickerView);
            builder.setPositiveButton(R.string.ok, new ChoiceDialogClickListener(4, activity, pickerView));
            builder.setNegativeButton(R.string.cancel, new DismissDialogListener(8));
            builder.show();
        }
    };

    public final ActionClickListener2 hoursToClickListener = new ActionClickListener2(6, this);

    /**
     * Flipping the switch only sets allDay and redraws; refreshViews then hides the hour rows and
     * treats start and end as set.
     */
    public final CompoundButton.OnCheckedChangeListener allDayCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
            ReservationConfigController controller = ReservationConfigCreationActivity.this.presenter;
            RoomSchedule schedule = controller.settings;
            schedule.allDay = isChecked;
            boolean editing = controller.editing;
            ((ReservationConfigCreationActivity) controller.activity).refreshViews(schedule, editing);
        }
    };

    /**
     * Redraws every widget from the schedule, so it can be called after any single change. It also
     * writes into the schedule: when allDay is true and begin or end already holds text, that
     * field is replaced by a fixed midnight timestamp.
     */
    public final void refreshViews(RoomSchedule schedule, boolean editing) {
        if (editing) {
            saveButton.setText(R.string.update);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setText(R.string.create);
            deleteButton.setVisibility(View.GONE);
        }

        TimeZone timeZone = TimeZone.getTimeZone(Location.getTimezoneLocation(this));
        // The footer naming the location's time zone appears only when it differs from the
        // device's default zone, so the hours shown are not mistaken for local time.
        if (!TimeZone.getDefault().equals(timeZone)) {
            timezoneFooterText.setText(getString(R.string.reservations_room_config_timezone_footer, timeZone.getDisplayName()));
            timezoneFooterText.setVisibility(View.VISIBLE);
        } else {
            timezoneFooterText.setVisibility(View.GONE);
        }

        blockMinutesText.setText(schedule.blockMinutes + " " + this.getString(R.string.minutes));
        limitMinutesText.setText(schedule.limitMinutes + " " + this.getString(R.string.minutes));
        mondayCheck.setChecked(schedule.monday);
        tuesdayCheck.setChecked(schedule.tuesday);
        wednesdayCheck.setChecked(schedule.wednesday);
        thursdayCheck.setChecked(schedule.thursday);
        fridayCheck.setChecked(schedule.friday);
        saturdayCheck.setChecked(schedule.saturday);
        sundayCheck.setChecked(schedule.sunday);

        // An all-day schedule counts as having a start even when begin is empty. Otherwise only a
        // non-empty begin does.
        boolean startSet = schedule.allDay;
        if (schedule.begin != null && !schedule.begin.isEmpty()) {
            TimeZone scheduleZone = schedule.timeZone(this);
            DateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(scheduleZone);
            // All-day schedules always start at midnight
            if (schedule.allDay) {
                schedule.begin = "2000-01-01 00:00:00";
            }
            // begin is parsed with the schedule's zone and printed as HH:mm in that same zone. For
            // example, "2000-01-01 00:00:00" shows as 00:00.
            hoursFromText.setText(format.format(
                    RoomSchedule.parseDate(schedule.begin, schedule.timeZone(this), scheduleZone).getTime()));
            startSet = true;
        } else {
            hoursFromText.setText(R.string.reservations_room_config_select_hour);
        }

        boolean endSet = schedule.allDay;
        if (schedule.end != null && !schedule.end.isEmpty()) {
            TimeZone scheduleZone = schedule.timeZone(this);
            DateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(scheduleZone);
            if (schedule.allDay) {
                schedule.end = "2000-01-01 00:00:00";
            }
            hoursToText.setText(format.format(
                    RoomSchedule.parseDate(schedule.end, schedule.timeZone(this), scheduleZone).getTime()));
            endSet = true;
        } else {
            hoursToText.setText(R.string.reservations_room_config_select_hour);
        }

        // Save is enabled only when start and end both count as set and at least one weekday is
        // ticked. For example, a non-all-day schedule with a begin, no end and Monday ticked stays
        // disabled.
        saveButton.setEnabled(
                startSet
                        && endSet
                        && (schedule.monday
                        || schedule.tuesday
                        || schedule.wednesday
                        || schedule.thursday
                        || schedule.friday
                        || schedule.saturday
                        || schedule.sunday)
        );

        // The hour rows are hidden for all-day schedules because their times are fixed at midnight
        // above.
        allDaySwitch.setChecked(schedule.allDay);
        if (schedule.allDay) {
            hoursFromLayout.setVisibility(View.GONE);
            hoursToLayout.setVisibility(View.GONE);
        } else {
            hoursFromLayout.setVisibility(View.VISIBLE);
            hoursToLayout.setVisibility(View.VISIBLE);
        }

        quantityText.setText(String.valueOf(schedule.numberOfUsers));
    }

    @SuppressLint("DefaultLocale")
    public final View createTimePickerView(Calendar calendar) {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_timer, null);
        view.findViewById(R.id.pickerSeconds).setVisibility(View.GONE);
        view.findViewById(R.id.titleSeconds).setVisibility(View.GONE);

        NumberPicker hours = view.findViewById(R.id.pickerHours);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        hours.setTag("h");
        hours.setDescendantFocusability(393216);
        hours.setFormatter(
                new ReservationPickerFormatter(4)
        );

        // Minutes are offered in half-hour steps
        String[] values = new String[2];
        for (int v = 0; v < 2; v++) {
            values[v] = String.format("%02d", v * 30);
        }

        NumberPicker minutes = view.findViewById(R.id.pickerMinutes);
        minutes.setDisplayedValues(values);
        minutes.setMinValue(0);
        minutes.setMaxValue(1);
        minutes.setTag("m");
        minutes.setDescendantFocusability(393216);

        // Calendar field 11 is the hour of day and 12 is the minute. Minutes are rounded down to
        // the half hour: 10:45 gives hour 10 and minute index 45 / 30 = 1, which shows "30".
        if (calendar != null) {
            hours.setValue(calendar.get(11));
            minutes.setValue(calendar.get(12) / 30);
        }

        return view;
    }

    /**
     * Returns null for a null view. Otherwise it returns a calendar on 1 January 2000, which
     * matches the fixed date refreshViews writes for all-day schedules, with the picked hour and
     * minute.
     */
    public final Calendar getCalendarFromPicker(View pickerView) {
        if (pickerView == null) {
            return null;
        } else {
            Calendar calendar = CalendarUtils.getCalendar(this);
            // Clearing to epoch zero first sets seconds and milliseconds to zero before the year,
            // month (0 is January) and day are set.
            calendar.setTimeInMillis(0L);
            calendar.set(1, 2000);
            calendar.set(2, 0);
            calendar.set(5, 1);

            int v = ((NumberPicker) pickerView.findViewById(R.id.pickerHours)).getValue();
            calendar.set(11, v);

            NumberPicker picker = pickerView.findViewById(R.id.pickerMinutes);
            // The minute step comes from the picker's range: a maximum of 1 gives 60 / 2 = 30, so
            // index 1 becomes minute 30 and index 0 becomes minute 0.
            v = picker.getMaxValue();
            v = 60 / (v + 1);
            calendar.set(12, v * picker.getValue());
            return calendar;
        }
    }

    /**
     * Changes the schedule's user count by one, then redraws so quantityText shows the new value.
     * increaseLimit below does the same in the other direction.
     */
    public void decreaseLimit(View view) {
        ReservationConfigController controller = this.presenter;
        RoomSchedule schedule = controller.settings;
        schedule.numberOfUsers--;
        boolean editing = controller.editing;
        ((ReservationConfigCreationActivity) controller.activity).refreshViews(schedule, editing);
    }

    public void increaseLimit(View view) {
        ReservationConfigController controller = this.presenter;
        RoomSchedule schedule = controller.settings;
        schedule.numberOfUsers++;
        boolean editing = controller.editing;
        ((ReservationConfigCreationActivity) controller.activity).refreshViews(schedule, editing);
    }

    /**
     * The action bar's up arrow closes the screen without saving. Any other item is left to other
     * handlers by returning false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }
}
