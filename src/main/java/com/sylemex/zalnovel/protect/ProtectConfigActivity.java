/*
 * Builds the protection settings screen from the Location held in ProtectConfigState.data, and
 * closes at once when there is none. The three switches start from the stored flags, and the
 * details and schedule rows are shown to match. Only then are the listeners attached; each
 * listener is given the switches and layouts it toggles. The two time rows are handed to
 * ClickHandler2 7 and DeviceClickListener 11 along with the text they update. The devices and
 * users-inside rows go to SemaphoreInsertTask 14 and ActionClickListener3 7.
 * showNoCoordinatesError puts the two position-based switches back to their stored values and
 * offers a way to the location's settings.
 */
package com.sylemex.zalnovel.protect;

import android.os.Bundle;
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
import java.util.TimeZone;

import app.callbacks.ActionClickListener3;
import app.callbacks.ClickHandler2;
import app.callbacks.ConfirmDialogListener;
import app.callbacks.DeviceClickListener;
import app.callbacks.SemaphoreInsertTask;
import app.protect.ProtectConfigState;
import app.protect.ProtectOnEnterListener;
import app.protect.ProtectOnExitListener;
import app.protect.ProtectScheduleListener;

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
        // The location comes from the state object built just before; no views are looked up until
        // it is known to exist.
        Location location = (Location) this.controller.data;
        if (location == null) {
            // finish() does not end onCreate, so the return is what keeps the code below from
            // reading fields of a null location.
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

        // Boolean.TRUE.equals reads a null flag as off, so an unset field never throws on
        // unboxing.
        boolean onEnter = Boolean.TRUE.equals(location.protectOnEnter);
        boolean onExit = Boolean.TRUE.equals(location.protectOnExit);
        boolean schedule = Boolean.TRUE.equals(location.protectSchedule);
        this.enterSwitch.setChecked(onEnter);
        this.exitSwitch.setChecked(onExit);
        this.scheduleSwitch.setChecked(schedule);
        // The details row is shown while either enter or exit is on; both schedule rows follow the
        // schedule flag together.
        this.detailsLayout.setVisibility(onEnter || onExit ? View.VISIBLE : View.GONE);
        this.scheduleBeginLayout.setVisibility(schedule ? View.VISIBLE : View.GONE);
        this.scheduleEndLayout.setVisibility(schedule ? View.VISIBLE : View.GONE);

        // Listeners are attached only after the initial setChecked calls. setChecked fires a
        // listener that is already attached, so attaching them first would send an update for each
        // stored value.
        this.enterSwitch.setOnCheckedChangeListener(
                new ProtectOnEnterListener(this, this.enterSwitch, this.exitSwitch, this.detailsLayout));
        this.exitSwitch.setOnCheckedChangeListener(
                new ProtectOnExitListener(this, this.enterSwitch, this.exitSwitch, this.detailsLayout));
        this.scheduleSwitch.setOnCheckedChangeListener(
                new ProtectScheduleListener(this, this.scheduleBeginLayout, this.scheduleEndLayout));

        // Both times start as the stored value formatted by formatTime, or as the hint when unset.
        this.scheduleBeginText.setText(formatTime(location, location.protectScheduleBegin));
        this.scheduleEndText.setText(formatTime(location, location.protectScheduleEnd));
        // The pickers start at the stored times and save each change as it is picked.
        this.scheduleBeginLayout.setOnClickListener(new ClickHandler2(7, this, this.scheduleBeginText));
        this.scheduleEndLayout.setOnClickListener(new DeviceClickListener(11, this, this.scheduleEndText));

        findViewById(R.id.layoutProtectDevices).setOnClickListener(new SemaphoreInsertTask(14, this));
        findViewById(R.id.layoutProtectUsersInside).setOnClickListener(new ActionClickListener3(7, this));
    }

    /**
     * Arming on leaving or disarming on entering needs the location's position.
     */
    public final void showNoCoordinatesError() {
        // Both switches are set back to the flags stored on the location, so the screen again
        // shows what is saved.
        this.enterSwitch.setChecked(Boolean.TRUE.equals(((Location) this.controller.data).protectOnEnter));
        this.exitSwitch.setChecked(Boolean.TRUE.equals(((Location) this.controller.data).protectOnExit));
        // OK opens the location's settings, where its position is set.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_location_protect_no_coordinates))
                .setPositiveButton(android.R.string.ok, new ConfirmDialogListener(this, 4))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The "HH:mm" of a stored "yyyy-MM-dd HH:mm:ss" time, in the location's time zone; a hint when
     * there is none.
     */
    private String formatTime(Location location, String value) {
        // A null or empty time shows the "select hour" hint instead of a time.
        if (value == null || value.isEmpty()) {
            return getString(R.string.reservations_room_config_select_hour);
        }
        // Without a location time zone the device's zone is used. Parsing and formatting share one
        // zone, so the hour is not shifted: a stored value ending in 22:30:00 shows as 22:30.
        TimeZone zone = location.timezone != null ? TimeZone.getTimeZone(location.timezone) : TimeZone.getDefault();
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stored.setTimeZone(zone);
        SimpleDateFormat shown = new SimpleDateFormat("HH:mm");
        shown.setTimeZone(zone);
        try {
            return shown.format(stored.parse(value));
        } catch (ParseException e) {
            // A value that does not match the stored pattern is shown unchanged instead of
            // failing.
            e.printStackTrace();
            return value;
        }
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
