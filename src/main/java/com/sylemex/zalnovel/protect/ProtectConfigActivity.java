package com.sylemex.zalnovel.protect;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.callbacks.ActionClickListener3;
import app.callbacks.SemaphoreInsertTask;
import app.protect.ProtectConfigState;
import app.protect.ProtectOnEnterListener;
import app.protect.ProtectOnExitListener;
import app.protect.ProtectScheduleListener;
import app.protect.ScheduleBeginTimeListener;
import app.protect.ScheduleEndTimeListener;

/**
 * Protection settings of the current location: arm on leaving, disarm on entering, an arming
 * schedule (begin and end time), the devices that notify and the users inside. Each change is sent
 * at once as a location update of that field.
 */
public class ProtectConfigActivity extends ZalnovelActivity {

    public static final int NONE = 0;

    public ProtectConfigState controller;
    public SwitchCompat enterSwitch;
    public SwitchCompat exitSwitch;
    public SwitchCompat scheduleSwitch;
    public LinearLayout detailsLayout;
    public LinearLayout scheduleBeginLayout;
    public LinearLayout scheduleEndLayout;
    public TextView scheduleBeginText;
    public TextView scheduleEndText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protect_config);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.protect_config_title));
        }

        this.controller = new ProtectConfigState(this);
        Location location = (Location) this.controller.data;
        if (location == null) {
            finish();
            return;
        }

        this.enterSwitch = findViewById(R.id.switchProtectOnEnter);
        this.exitSwitch = findViewById(R.id.switchProtectOnExit);
        this.scheduleSwitch = findViewById(R.id.switchProtectSchedule);
        this.detailsLayout = findViewById(R.id.layoutProtectDetails);
        this.scheduleBeginLayout = findViewById(R.id.layoutScheduleBegin);
        this.scheduleEndLayout = findViewById(R.id.layoutScheduleEnd);
        this.scheduleBeginText = findViewById(R.id.textScheduleBegin);
        this.scheduleEndText = findViewById(R.id.textScheduleEnd);

        boolean onEnter = Boolean.TRUE.equals(location.protectOnEnter);
        boolean onExit = Boolean.TRUE.equals(location.protectOnExit);
        boolean schedule = Boolean.TRUE.equals(location.protectSchedule);
        this.enterSwitch.setChecked(onEnter);
        this.exitSwitch.setChecked(onExit);
        this.scheduleSwitch.setChecked(schedule);
        this.detailsLayout.setVisibility(onEnter || onExit ? View.VISIBLE : View.GONE);
        this.scheduleBeginLayout.setVisibility(schedule ? View.VISIBLE : View.GONE);
        this.scheduleEndLayout.setVisibility(schedule ? View.VISIBLE : View.GONE);

        this.enterSwitch.setOnCheckedChangeListener(
                new ProtectOnEnterListener(this, this.enterSwitch, this.exitSwitch, this.detailsLayout));
        this.exitSwitch.setOnCheckedChangeListener(
                new ProtectOnExitListener(this, this.enterSwitch, this.exitSwitch, this.detailsLayout));
        this.scheduleSwitch.setOnCheckedChangeListener(
                new ProtectScheduleListener(this, this.scheduleBeginLayout, this.scheduleEndLayout));

        final Calendar begin = parseTime(location, location.protectScheduleBegin);
        final Calendar end = parseTime(location, location.protectScheduleEnd);
        this.scheduleBeginText.setText(formatTime(location, begin));
        this.scheduleEndText.setText(formatTime(location, end));
        this.scheduleBeginLayout.setOnClickListener(v -> new TimePickerDialog(this,
                new ScheduleBeginTimeListener(this, begin, this.scheduleBeginText),
                begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)).show());
        this.scheduleEndLayout.setOnClickListener(v -> new TimePickerDialog(this,
                new ScheduleEndTimeListener(this, end, this.scheduleEndText),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)).show());

        findViewById(R.id.layoutProtectDevices).setOnClickListener(new SemaphoreInsertTask(14, this));
        findViewById(R.id.layoutProtectUsersInside).setOnClickListener(new ActionClickListener3(7, this));
    }

    /**
     * Arming on leaving or disarming on entering needs the location's position.
     */
    public final void showNoCoordinatesError() {
        this.enterSwitch.setChecked(Boolean.TRUE.equals(((Location) this.controller.data).protectOnEnter));
        this.exitSwitch.setChecked(Boolean.TRUE.equals(((Location) this.controller.data).protectOnExit));
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_location_protect_no_coordinates))
                .setPositiveButton(getString(R.string.accept), null)
                .show();
    }

    /**
     * The stored "yyyy-MM-dd HH:mm:ss" value in the location's time zone; now when unset.
     */
    private static Calendar parseTime(Location location, String value) {
        TimeZone zone = location.timezone != null ? TimeZone.getTimeZone(location.timezone) : TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(zone);
        if (value != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(zone);
            try {
                calendar.setTime(format.parse(value));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    private static String formatTime(Location location, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(location.timezone != null ? TimeZone.getTimeZone(location.timezone) : TimeZone.getDefault());
        return format.format(calendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
