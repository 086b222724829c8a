/*
 * Builds or edits one automation trigger in two picker steps: the event comes back from a child
 * screen under request code 1 and the action under request code 2. onActivityResult writes each
 * returned value into the trigger held by triggerHolder and refreshes the icons, description and
 * create button. onCreate wires the views and, when the launching intent carries a "trigger"
 * extra, fills them from the model's trigger and applies the edit and delete permissions from its
 * user settings. selectEvent and selectAction read the same event fields that onActivityResult
 * writes, so the action step is only reachable after an event has been stored. Button clicks go to
 * listener objects built with a numeric code and this activity as host.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

import app.clockin.TaskRunnable;

import app.callbacks.ClickActionListener;
import app.callbacks.ClickHandler;
import app.callbacks.ClickHandler2;
import app.callbacks.TriggerSwitchListener;

import app.triggers.ContextHost;
import app.triggers.TriggerCreationModel;

public class TriggerCreationActivity extends ZalnovelActivity implements ContextHost {
    public ImageView eventIcon;
    public ImageView actionIcon;
    public ImageView backgroundImage;
    public EditText nameEdit;
    public TextView descriptionText;
    public TextView editWarningText;
    public SwitchCompat enableSwitch;
    public View triggerEnableLayout;
    public Button createTriggerButton;
    public Button deleteTriggerButton;
    public View triggerDevice1Button;
    public View triggerDevice2Button;
    /**
     * Holds the trigger being built or edited together with the user settings; selectEvent,
     * selectAction and onActivityResult all read or write its trigger field.
     */
    public TriggerCreationModel triggerHolder;
    public static final int defaultState = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // Trigger events are probably changed, clear everything
                    Trigger.Event incomingEvent = data.getParcelableExtra("event");
                    // All four event slots are cleared first so that at most one stays set,
                    // because selectEvent and selectAction take the first non-null slot in the
                    // order localization, time, device, protect, and a stale slot ahead of the new
                    // one would hide it; a null extra or an unknown type leaves all four null.
                    triggerHolder.trigger.localizationEvent = null;
                    triggerHolder.trigger.protectEvent = null;
                    triggerHolder.trigger.timeEvent = null;
                    triggerHolder.trigger.deviceEvent = null;
                    if (incomingEvent instanceof Trigger.LocalizationEvent) {
                        triggerHolder.trigger.localizationEvent = ((Trigger.LocalizationEvent) incomingEvent);
                    } else if (incomingEvent instanceof Trigger.TimeEvent) {
                        triggerHolder.trigger.timeEvent = ((Trigger.TimeEvent) incomingEvent);
                    } else if (incomingEvent instanceof Trigger.DeviceEvent) {
                        triggerHolder.trigger.deviceEvent = ((Trigger.DeviceEvent) incomingEvent);
                    } else if (incomingEvent instanceof Trigger.ProtectEvent) {
                        triggerHolder.trigger.protectEvent = ((Trigger.ProtectEvent) incomingEvent);
                    }
                    // Change action description accordingly
                    if (triggerHolder.trigger.action != null && !triggerHolder.trigger.action.deviceType.equals(Device.DeviceType.NO_DEVICE)) {
                        descriptionText.setText(triggerHolder.trigger.getActionDescription(triggerHolder.getAppContext()));
                    } else {
                        descriptionText.setText(getString(R.string.second_step_automated_action, triggerHolder.trigger.getDescription(triggerHolder.getAppContext()).toLowerCase()));
                    }
                    // Change background and icon images accordingly
                    backgroundImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.trigger_creation_background_select2));
                    eventIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), triggerHolder.trigger.getIconResId()));
                    // mutate() gives this drawable its own state, so tinting it white does not
                    // recolor other drawables loaded from the same resource.
                    eventIcon.getDrawable().mutate().setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    eventIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    Trigger.Action incomingAction = data.getParcelableExtra("action");
                    // A null action is handed to TaskRunnable with code 22 on the main looper, and
                    // the method returns before the trigger or any view changes.
                    if (incomingAction == null) {
                        new Handler(Looper.getMainLooper()).post(new TaskRunnable(22, this));
                        return;
                    }
                    // Storing the action completes both steps, so the create button is enabled,
                    // the name field shown, the click handler with code 10 attached and the
                    // description switched to the action's own text.
                    triggerHolder.trigger.action = incomingAction;
                    actionIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), incomingAction.getIconResId()));
                    actionIcon.setVisibility(View.VISIBLE);
                    actionIcon.getDrawable().mutate().setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    createTriggerButton.setEnabled(true);
                    nameEdit.setVisibility(View.VISIBLE);
                    createTriggerButton.setOnClickListener(new ClickActionListener(10, this));
                    descriptionText.setText(triggerHolder.trigger.getActionDescription(triggerHolder.getAppContext()));
                }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate runs, so the base class's onCreate already
        // sees this layout; moving it later changes that order.
        setContentView(R.layout.activity_trigger_creation);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.create_automated_action));
        }
        eventIcon = (ImageView) findViewById(R.id.ivTriggerEventIcon);
        actionIcon = (ImageView) findViewById(R.id.ivTriggerActionIcon);
        backgroundImage = (ImageView) findViewById(R.id.ivTriggerBackground);
        nameEdit = (EditText) findViewById(R.id.etTriggerName);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        editWarningText = (TextView) findViewById(R.id.tvEditPreventionWarning);
        enableSwitch = ((SwitchCompat) findViewById(R.id.swEnableTrigger));
        triggerEnableLayout = findViewById(R.id.layoutTriggerEnable);
        createTriggerButton = (Button) findViewById(R.id.btnCreateTrigger);
        createTriggerButton = (Button) findViewById(R.id.btnCreateTrigger);
        // Tint list for the create button: grey while disabled, accent color while enabled, so
        // later setEnabled calls, such as the one in onActivityResult case 2, recolor it.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] {  android.R.attr.state_enabled }
        };

        int[] colors = new int[] {
                this.getColor(R.color.grey_button),
                this.getAccentColor()
        };

        ColorStateList colorStateList = new ColorStateList(states,colors);
        ViewCompat.setBackgroundTintList(createTriggerButton, colorStateList);

        deleteTriggerButton = (Button) findViewById(R.id.btnDeleteTrigger);
        triggerDevice1Button = findViewById(R.id.ibTriggerDevice1);
        triggerDevice2Button = findViewById(R.id.ibTriggerDevice2);

        // The model is built with this activity as its ContextHost; in edit mode the code below
        // dereferences its trigger and that trigger's action without checks, so both must be
        // non-null.
        triggerHolder = new TriggerCreationModel(this);
        if (getIntent().hasExtra("trigger")) {
            Trigger thisTrigger = triggerHolder.trigger;
            eventIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), thisTrigger.getIconResId()));
            eventIcon.getDrawable().mutate().setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            eventIcon.setVisibility(View.VISIBLE);
            actionIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), thisTrigger.action.getIconResId()));
            actionIcon.getDrawable().mutate().setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            actionIcon.setVisibility(View.VISIBLE);
            backgroundImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.trigger_creation_background_select2));
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setText(thisTrigger.name);
            descriptionText.setText(thisTrigger.getActionDescription(getApplicationContext()));
            // Editable trigger: the name, switch and update button follow userSettings.canEdit and
            // the delete button follows canDelete; the label becomes update but the click code
            // stays 10, the same as for a new trigger.
            if (!thisTrigger.editPrevention) {
                nameEdit.setEnabled(triggerHolder.userSettings.canEdit);
                enableSwitch.setEnabled(triggerHolder.userSettings.canEdit);
                triggerEnableLayout.setVisibility(View.VISIBLE);
                enableSwitch.setChecked(thisTrigger.enabled);
                enableSwitch.setOnCheckedChangeListener(new TriggerSwitchListener(1, TriggerCreationActivity.this));
                createTriggerButton.setVisibility(triggerHolder.userSettings.canEdit ? View.VISIBLE: View.GONE);
                createTriggerButton.setEnabled(true);
                createTriggerButton.setText(getString(R.string.update));
                createTriggerButton.setOnClickListener(new ClickActionListener(10, this));
                deleteTriggerButton.setVisibility(!triggerHolder.userSettings.canDelete ? View.GONE: View.VISIBLE);
                deleteTriggerButton.setOnClickListener(new ClickHandler(10, this));
                triggerDevice1Button.setOnClickListener(new ClickHandler2(8, this, thisTrigger));
            } else {
                createTriggerButton.setVisibility(View.GONE);
                editWarningText.setVisibility(View.VISIBLE);
                triggerDevice1Button.setEnabled(false);
                triggerDevice2Button.setEnabled(false);
                nameEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the current event, if any, so the picker can start from it, using the same slot order
     * as selectAction; the result returns under request code 1.
     */
    public void selectEvent(View view) {
        Intent intent = new Intent(getApplicationContext(), TriggerEventTypeActivity.class);
        Parcelable event = triggerHolder.trigger.localizationEvent;
        if (event == null) { event = triggerHolder.trigger.timeEvent; }
        if (event == null) { event = triggerHolder.trigger.deviceEvent; }
        if (event == null) { event = triggerHolder.trigger.protectEvent; }
        if (event != null) { intent.putExtra("event", event); }
        startActivityForResult(intent, 1);
    }

    public void selectAction(View view) {
        if (triggerHolder.trigger == null) { return; } // If there's no trigger being made there's no point in doing anything
        if (triggerHolder.trigger.editPrevention) {
            return;
        }
        Parcelable event = triggerHolder.trigger.localizationEvent;
        if (event == null) { event = triggerHolder.trigger.timeEvent; }
        if (event == null) { event = triggerHolder.trigger.deviceEvent; }
        if (event == null) { event = triggerHolder.trigger.protectEvent; }
        if (event == null) { return; } // Don't continue if there is no event defined yet
        // Each branch starts its picker with request code 2, so onActivityResult case 2 receives
        // the chosen action; a device event reuses the event-type screen with the action flag set
        // and the extra key request_code.
        if (event instanceof Trigger.DeviceEvent) {
            Intent i = new Intent(getApplicationContext(), TriggerEventTypeActivity.class);
            i.putExtra("action", true);
            i.putExtra("request_code", 2);
            i.putExtra("event", event);
            startActivityForResult(i, 2);
        } else if (event instanceof Trigger.LocalizationEvent) {
            // Only an approach localization passes a device, looked up by the uid on the trigger's
            // localization slot; that slot is the one found above, because it is checked first.
            if (((Trigger.LocalizationEvent) event).action == Trigger.LocalizationEvent.LocalizationAction.APPROACH) {
                Device approachDevice = Device.getDevice(getApplicationContext(), triggerHolder.trigger.localizationEvent.deviceUid);
                Intent intent = new Intent(getApplicationContext(), ZalnovelTriggerOptionsActivity.class);
                intent.putExtra("request_code", 2);
                intent.putExtra("action", true);
                intent.putExtra("event", event);
                intent.putExtra("device", approachDevice);
                startActivityForResult(intent, 2);
            } else {
                // Other localization actions, like time and protect events, open the devices list,
                // which gets its code under the key requestCode rather than request_code.
                Intent i = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
                i.putExtra("requestCode", 2);
                startActivityForResult(i, 2);
            }
        } else if (event instanceof Trigger.TimeEvent) {
            Intent i = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
            i.putExtra("requestCode", 2);
            startActivityForResult(i, 2);
        } else if (event instanceof Trigger.ProtectEvent) {
            Intent i = new Intent(getApplicationContext(), ZalnovelTriggerDevicesActivity.class);
            i.putExtra("requestCode", 2);
            startActivityForResult(i, 2);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation reports a cancel with an empty intent and closes the screen; any other
            // menu item returns false without calling super.
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
        }
        return false;
    }

    /**
     * Shows the message as a short toast built on the application context.
     */
    public final void showError(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
