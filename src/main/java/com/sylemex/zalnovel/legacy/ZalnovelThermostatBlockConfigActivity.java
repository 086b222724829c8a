package com.sylemex.zalnovel.legacy;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Schedule;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one block (time and mode) of a day of a weekly programme, started by the programme screen
 * (ProgramAdapter, request 700) with the whole programme as JSON ("schedule"), the day
 * ("current"), the programmed device type ("type") and, for an existing block, its index
 * ("update"; without it a block is added). The changed programme goes back under "schedule" with
 * RESULT_OK.
 */
public class ZalnovelThermostatBlockConfigActivity extends ZalnovelActivity {
    public Schedule schedule;
    public int day;
    /** Index of the edited block, -1 when a block is added. */
    public int blockIndex;
    public Device.DeviceType programType;
    public TimePicker timePicker;
    public RadioGroup modeGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_thermostat_block_config);
        super.onCreate(savedInstanceState);
        setTitle(R.string.thermostat_block_title);

        Intent intent = getIntent();
        try {
            // A missing "schedule" extra reaches the parser as null, so NullPointerException is
            // caught along with bad JSON; either way the screen closes without setting a result,
            // which gives the starter RESULT_CANCELED.
            this.schedule = new IntentSchedule(new JSONObject(intent.getStringExtra("schedule")));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Defaults to 0 when the extra is absent; it indexes schedule.days without a range check.
        this.day = intent.getIntExtra("current", 0);
        this.blockIndex = intent.getIntExtra("update", -1);
        this.programType = (Device.DeviceType) intent.getSerializableExtra("type");

        this.timePicker = findViewById(R.id.timePickerBlock);
        this.timePicker.setIs24HourView(true);
        this.modeGroup = findViewById(R.id.radioGroupBlockMode);
        addModes();

        // An index outside the day's events shows the defaults (picker at its initial time, first
        // mode), the same as a new block.
        if (this.blockIndex >= 0 && this.blockIndex < this.schedule.days.get(this.day).events.size()) {
            Schedule.Event event = this.schedule.days.get(this.day).events.get(this.blockIndex);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.time);
            this.timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            this.timePicker.setMinute(calendar.get(Calendar.MINUTE));
            // Button ids are the event type plus one (see addMode); for example, type 2 checks
            // button 3.
            this.modeGroup.check(event.type + 1);
        } else {
            // A new block starts in mode 0, whose button id is 1.
            this.modeGroup.check(1);
        }

        findViewById(R.id.btnSaveBlock).setOnClickListener(v -> save());
    }

    /**
     * The modes the programme's device takes, as ProgramAdapter shows them: home/away/sleeping for
     * thermostats, on/off for stand-by devices. A button's id is the event type plus one.
     */
    private void addModes() {
        // A missing "type" extra gives -1, which falls through to the three-mode set.
        int ordinal = this.programType != null ? this.programType.ordinal() : -1;
        // Matching is by ordinal, so reordering Device.DeviceType changes which types get the
        // two-mode set.
        if (ordinal == 24 || ordinal == 37) {
            addMode(0, R.string.on);
            addMode(1, R.string.off);
        } else {
            addMode(0, R.string.home);
            addMode(1, R.string.away);
            addMode(2, R.string.sleeping);
        }
    }

    private void addMode(int type, int label) {
        RadioButton button = new RadioButton(this);
        // RadioGroup reports -1 when nothing is checked; adding one keeps every mode's id at 1 or
        // above, and save subtracts it back.
        button.setId(type + 1);
        button.setText(label);
        this.modeGroup.addView(button);
    }

    private void save() {
        // Locale.US keeps the digits ASCII on any phone locale; for example, 7:05 gives
        // "07:05:00".
        String time = String.format(Locale.US, "%02d:%02d:00", this.timePicker.getHour(), this.timePicker.getMinute());
        // Nothing checked (-1) is clamped to 1, meaning type 0; otherwise id 3 gives type 2.
        int type = Math.max(this.modeGroup.getCheckedRadioButtonId(), 1) - 1;
        boolean saved;
        if (this.blockIndex >= 0) {
            // An edited block keeps its place, so its time must stay between its neighbours.
            saved = this.schedule.isValidTime(this.day, this.blockIndex, time);
            if (saved) {
                this.schedule.days.get(this.day).events.set(this.blockIndex, this.schedule.new Event(type, time));
            }
        } else {
            // addEvent decides whether the time fits the day; false falls through to the
            // invalid-time alert.
            saved = this.schedule.addEvent(time, this.day, type);
        }
        if (!saved) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.invalid_time_selected)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        Intent result = new Intent();
        // The whole programme goes back, not only the edited block; the starter replaces its copy
        // with it.
        result.putExtra("schedule", this.schedule.toJson().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
