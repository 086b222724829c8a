/*
 * Offers one device's events or actions, or the protect-mode actions, as a list and returns the
 * picked one to the caller as part of a trigger. The "request_code" extra chooses the source: 1
 * for the passed device's events, 2 for its actions, 5 for protect actions, while 20 returns the
 * passed device at once. options maps each shown label to its code, and a click looks the label up
 * and builds a Trigger.DeviceEvent or a Trigger.Action from it. For device actions on a device
 * without a timer, a footer row opens an hours, minutes and seconds picker, and the delay field
 * goes into the action (0 when unset).
 */
package com.sylemex.zalnovel.triggers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import java.util.ArrayList;
import java.util.HashMap;

import app.triggers.DismissDialogListener;
import app.ui.HoursFormatter;
import app.ui.MinutesFormatter;
import app.triggers.TimeoutPickerListener;

public class ZalnovelTriggerOptionsActivity extends ZalnovelActivity {
    public int requestCode;
    public Device device;

    /**
     * Set only for request code 2, when the device's timer is null or 0. It adds the delay footer
     * row.
     */
    public boolean needsDelay = false;
    /**
     * Stays null until a delay is chosen. Building an action reads null as 0.
     */
    public Long delay = null;

    public ArrayAdapter<String> adapter;
    /**
     * Maps each label to its code. The list shows the keys in keySet order, and a click maps the
     * label back to its code through this map.
     */
    public HashMap<String, Integer> options;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);

        ListView listView = findViewById(R.id.listView);

        View mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.select_option));
        }

        requestCode = getIntent().getIntExtra("request_code", -1);

        // finish() does not return from onCreate. With -1 the switch below takes the default
        // branch, options stays null, and the null check ends the screen again.
        if (requestCode == -1) {
            finish();
        }

        View headerView = LayoutInflater.from(this).inflate(R.layout.list_item_trigger_option_header, null);
        TextView headerSubtitle = headerView.findViewById(R.id.textView);

        switch (requestCode) {
            case 1:
                device = getIntent().getParcelableExtra("device");

                headerSubtitle.setText(getString(R.string.start_action_when));
                options = device.getEvents(this);
                break;
            case 2:
                device = getIntent().getParcelableExtra("device");

                headerSubtitle.setText(getString(R.string.then));

                try {
                    options = device.getActions(this);
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    finish();
                }

                if (device.timer == null || device.timer == 0) {
                    needsDelay = true;
                }
                break;
            case 20:
                // A beacon picked as a localization target has no options: it is the result.
                setResult(RESULT_OK, new Intent().putExtra("selected_device", (Device) getIntent().getParcelableExtra("device")));
                finish();
                return;
            case 5:
                headerSubtitle.setText(getString(R.string.then));
                options = Location.getProtectActions(this);
                break;
            default:
                break;
        }

        if (options == null) {
            finish();
        } else {
            // The header is added as not selectable, but it still takes position 0. That shifts
            // every option row down by one.
            listView.addHeaderView(headerView, null, false);

            if (needsDelay) {
                View footerView = LayoutInflater.from(this).inflate(R.layout.list_item_trigger_creation_delay, null);
                listView.addFooterView(footerView);
            }

            // The adapter lists the map's keys in keySet order. getItem(position - 1) gives back
            // the label used to look up the code.
            this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList(options.keySet()));

            listView.setAdapter(this.adapter);

            listView.setBackgroundColor(getColor(R.color.white));
            listView.setDivider(getDrawable(R.drawable.divider));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();

                    // Rows after the options belong to the footer, which opens the delay picker
                    if (position > options.size()) {
                        if (needsDelay) {
                            final AlertDialog.Builder timerBuilder = new AlertDialog.Builder(ZalnovelTriggerOptionsActivity.this);
                            final LayoutInflater inflater = LayoutInflater.from(ZalnovelTriggerOptionsActivity.this);

                            // view is the clicked footer row. Its delay label is handed to the
                            // listener along with the pickers.
                            final TextView delayValue = view.findViewById(R.id.tvDelayValue);

                            final View timerView = inflater.inflate(R.layout.dialog_timer, null);

                            final NumberPicker pickerHours = (NumberPicker) timerView.findViewById(R.id.pickerHours);
                            pickerHours.setMaxValue(23);
                            pickerHours.setMinValue(0);
                            // Blocking descendant focus stops the picker's text field from taking
                            // keyboard input, so values change only by scrolling.
                            pickerHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            pickerHours.setFormatter(new HoursFormatter());

                            final NumberPicker pickerMinutes = (NumberPicker) timerView.findViewById(R.id.pickerMinutes);
                            pickerMinutes.setMaxValue(59);
                            pickerMinutes.setMinValue(0);
                            pickerMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            pickerMinutes.setFormatter(new MinutesFormatter());

                            final NumberPicker pickerSeconds = (NumberPicker) timerView.findViewById(R.id.pickerSeconds);
                            pickerSeconds.setMaxValue(59);
                            pickerSeconds.setMinValue(0);
                            pickerSeconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                            // Seconds run 0 to 59 and are padded like minutes.
                            pickerSeconds.setFormatter(new MinutesFormatter());

                            // OK passes the three pickers, the footer label and this activity to
                            // TimeoutPickerListener. The negative button, labelled "disable", only
                            // dismisses the dialog.
                            timerBuilder.setView(timerView)
                                    .setPositiveButton(getString(R.string.ok),
                                            new TimeoutPickerListener(ZalnovelTriggerOptionsActivity.this,
                                                    pickerHours,
                                                    pickerMinutes,
                                                    pickerSeconds,
                                                    delayValue,
                                                    ZalnovelTriggerOptionsActivity.this))
                                    .setNegativeButton(R.string.disable, new DismissDialogListener());

                            timerBuilder.show();
                        }
                    } else {
                        switch (requestCode) {
                            case 1:
                                Trigger.DeviceEvent.DeviceEventBuilder deviceEventBuilder = new Trigger.DeviceEvent.DeviceEventBuilder();

                                if (device.isBrain()) {
                                    deviceEventBuilder.deviceEventType = Trigger.DeviceEvent.DeviceEventType.BRAIN;
                                } else {
                                    deviceEventBuilder.deviceEventType = Trigger.DeviceEvent.DeviceEventType.DEVICE;
                                }

                                deviceEventBuilder.deviceType = device.type;
                                deviceEventBuilder.deviceUid = device.uid;
                                // position - 1 removes the header offset to get the adapter item,
                                // and options turns that label into the event code.
                                deviceEventBuilder.eventCode = options.get(ZalnovelTriggerOptionsActivity.this.adapter.getItem(position - 1));

                                data.putExtra("event", new Trigger.DeviceEvent(deviceEventBuilder));
                                break;
                            case 2:
                                Trigger.Action.ActionBuilder actionBuilder = new Trigger.Action.ActionBuilder();

                                if (device.isBrain()) {
                                    actionBuilder.actionType = Trigger.Action.ActionType.BRAIN;
                                } else {
                                    actionBuilder.actionType = Trigger.Action.ActionType.DEVICE;
                                }

                                actionBuilder.deviceType = device.type;
                                actionBuilder.deviceUid = device.uid;
                                actionBuilder.actionCode = options.get(ZalnovelTriggerOptionsActivity.this.adapter.getItem(position - 1));
                                // A null delay means none was chosen, so the action gets 0.
                                actionBuilder.delay = (delay != null) ? delay : 0L;

                                Trigger.Action newAction = new Trigger.Action(actionBuilder);
                                // The picked device is attached to the action as well as its type
                                // and uid.
                                newAction.device = ZalnovelTriggerOptionsActivity.this.device;

                                data.putExtra("action", newAction);
                                break;
                            case 5:
                                Trigger.Action.ActionBuilder protectActionBuilder = new Trigger.Action.ActionBuilder();
                                protectActionBuilder.actionType = Trigger.Action.ActionType.PROTECT;
                                // Protect actions name no device, only the action type and code.
                                protectActionBuilder.actionCode = options.get(ZalnovelTriggerOptionsActivity.this.adapter.getItem(position - 1));

                                data.putExtra("action", new Trigger.Action(protectActionBuilder));
                                break;
                            // Other request codes fall through to a RESULT_OK with an empty
                            // intent.
                            default:
                                break;
                        }

                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }
    }
}
