/*
 * Edits one localization trigger event: who triggers it (me, other, someone or nobody), what it
 * targets (a location or a device) and which action fires it. onCreate creates a TriggerEventState
 * presenter, attaches the listeners that change the dependent views, and then restores the stored
 * event into the widgets. Results arriving under request codes 0, 1 and 2 write a user, device or
 * room uid into presenter.event and update the matching label. save checks that the user and
 * device choices are complete, then returns the event to the caller or shows a toast.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.WeakHashMap;

import app.callbacks.RadioGroupListener2;
import app.data.Friend;
import app.triggers.LocalizationModeListener;
import app.triggers.TriggerEventState;
import app.triggers.TriggerLocalizationListener;

import androidx.core.widget.CompoundButtonCompat;

import androidx.core.view.ViewCompat;

public class TriggerEventLocalizationActivity extends ZalnovelActivity {
    public static final int NO_RESULT = 0;

    /**
     * Holds the event being edited. onActivityResult writes uids into presenter.event, and save
     * reads the event back through presenter.holder.state.
     */
    public TriggerEventState presenter;

    /**
     * Dispatches on the request code. Code 2 carries a Room, 0 a Friend and 1 a selected device,
     * and each stores its uid on the edited event. Any other request code does nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Room room = data.getParcelableExtra("room");
                    // A missing room leaves both the event and the label unchanged.
                    if (room == null) return;
                    presenter.event.roomUid = room.uid;
                    ((TextView) findViewById(R.id.tvTriggerLocationName)).setText(room.name);
                }
                break;
            case 0:
                if (resultCode == RESULT_OK) {
                    Friend user = data.getParcelableExtra("extra_result_user");
                    presenter.event.userUid = user.uid;
                    ((TextView) findViewById(R.id.tvUsername)).setText(Friend.findName(getApplicationContext(), presenter.event.userUid));
                }
                break;
            case 1:
                // A cancelled result, a result without the extra, or a null device each return
                // here and keep the previously chosen device uid.
                if (resultCode != RESULT_OK) return;
                if (!data.hasExtra("selected_device")) return;
                BeaconDevice device = (Device) data.getParcelableExtra("selected_device");
                if (device == null) return;
                presenter.event.deviceUid = device.uid;
                ((TextView) findViewById(R.id.tvTriggerLocationName)).setText(device.desc);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trigger_localizacion_event);
        super.onCreate(savedInstanceState);

        // Created after the layout is set and before the restore switches below, which read
        // presenter.event.
        presenter = new TriggerEventState(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.device));
        }
        getSupportActionBar().setTitle(getString(R.string.position));

        SegmentedGroup triggerType = (SegmentedGroup) findViewById(R.id.segTriggerUserType);
        triggerType.setTintColor(getAccentColor());
        LinearLayout selectUser = (LinearLayout) findViewById(R.id.linlaUserSelection);
        TextView tvUsername = (TextView) findViewById(R.id.tvUsername);
        RadioButton btnUserNobody = (RadioButton) findViewById(R.id.btnNobody);
        TextView tvNobodyDescription = (TextView) findViewById(R.id.tvNobodyDescription);
        ImageView ivUserSelectNext = (ImageView) findViewById(R.id.ivUserNext);
        SegmentedGroup triggerLocationType = (SegmentedGroup) findViewById(R.id.segTriggerLocationType);
        RadioButton btnLocationDevice = (RadioButton) findViewById(R.id.btnDevice);
        LinearLayout linlaWhenOptions = (LinearLayout) findViewById(R.id.linlaWhenOptions);
        RadioGroup rbTriggerOptions = (RadioGroup) findViewById(R.id.rbTriggerOptions);

        // LocalizationModeListener receives every view it toggles when the user type changes,
        // including the location segment and the device button.
        triggerType.setOnCheckedChangeListener(new LocalizationModeListener(this, tvUsername, selectUser, tvNobodyDescription, linlaWhenOptions, btnLocationDevice, ivUserSelectNext, triggerLocationType, btnUserNobody));

        ImageView ivTriggerLocationNext = (ImageView) findViewById(R.id.ivLocationNext);
        LinearLayout linlaLocationSelection = (LinearLayout) findViewById(R.id.linlaLocationSelection);
        TextView tvTriggerLocationName = (TextView) findViewById(R.id.tvTriggerLocationName);

        // A ColorStateList returns the color of the first state set that matches. An unchecked
        // option therefore draws gray and a checked one uses the accent color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };

        int[] colorsCheckbox = new int[]{
                Color.GRAY,
                getAccentColor()
        };

        // One tint list instance is shared by all six option buttons.
        ColorStateList csl = new ColorStateList(states, colorsCheckbox);
        final RadioButton optionApproach = (RadioButton) findViewById(R.id.optionApproach);
        CompoundButtonCompat.setButtonTintList(optionApproach, csl);
        final RadioButton optionContact = (RadioButton) findViewById(R.id.optionContact);
        CompoundButtonCompat.setButtonTintList(optionContact, csl);
        final RadioButton optionEnter = (RadioButton) findViewById(R.id.optionEnter);
        CompoundButtonCompat.setButtonTintList(optionEnter, csl);
        final RadioButton optionExit = (RadioButton) findViewById(R.id.optionExit);
        CompoundButtonCompat.setButtonTintList(optionExit, csl);
        final RadioButton optionArriving = (RadioButton) findViewById(R.id.optionArriving);
        CompoundButtonCompat.setButtonTintList(optionArriving, csl);
        final RadioButton optionLeaving = (RadioButton) findViewById(R.id.optionLeaving);
        CompoundButtonCompat.setButtonTintList(optionLeaving, csl);

        // The listeners are attached before the restore switches below. RadioGroup.check fires the
        // checked-change listener, so the dependent views are laid out as if the user had made the
        // stored choices.
        triggerLocationType.setOnCheckedChangeListener(new TriggerLocalizationListener(this, ivTriggerLocationNext, tvTriggerLocationName, rbTriggerOptions, optionApproach, optionContact, optionEnter, optionExit, optionArriving, optionLeaving, linlaLocationSelection));
        rbTriggerOptions.setOnCheckedChangeListener(new RadioGroupListener2(4, this));

        // restore the stored selections
        switch (presenter.event.userType) {
            // Each listed UserType checks one segment button. A value not listed here leaves the
            // group unchecked.
            case ME:
                triggerType.check(R.id.btnMe);
                break;
            case OTHER:
                triggerType.check(R.id.btnOther);
                break;
            case SOMEONE:
                triggerType.check(R.id.btnSomeone);
                break;
            case NONE:
                triggerType.check(R.id.btnNobody);
                break;
        }

        // This switch compares ordinals, not constants. Ordinal 1 checks the location button,
        // ordinal 3 checks the device button, and any other ordinal leaves the location segment
        // unchecked.
        switch (presenter.event.targetType.ordinal()) {
            case 1:
                triggerLocationType.check(R.id.btnLocation);
                break;
            case 3:
                triggerLocationType.check(R.id.btnDevice);
                break;
        }

        // ENTER_FIRST_TIME has no radio button and leaves the options unchecked.
        switch (presenter.event.action) {
            case EXIT:
                rbTriggerOptions.check(R.id.optionExit);
                break;
            case ENTER:
                rbTriggerOptions.check(R.id.optionEnter);
                break;
            case ARRIVING:
                rbTriggerOptions.check(R.id.optionArriving);
                break;
            case LEAVING:
                rbTriggerOptions.check(R.id.optionLeaving);
                break;
            case CONTACT:
                rbTriggerOptions.check(R.id.optionContact);
                break;
            case APPROACH:
                rbTriggerOptions.check(R.id.optionApproach);
                break;
        }

        // The save button background follows its enabled state: grey_button while disabled and the
        // accent color while enabled.
        Button saveButton = (Button) findViewById(R.id.buttonSave);
        int[][] colorStates = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_enabled}
        };

        int[] colors = {
                getColor(R.color.grey_button),
                getAccentColor()
        };
        ColorStateList colorStateList = new ColorStateList(colorStates, colors);
        ViewCompat.setBackgroundTintList(saveButton, colorStateList);
    }

    /**
     * Called from a view click. On success it puts state.event under the "event" extra, sets
     * RESULT_OK and finishes. On failure the thrown exception goes to the catch, which picks a
     * toast by the exception's subtype and keeps the screen open.
     */
    public void save(View view) {
        TriggerEventState state = presenter.holder.state;
        try {
            Trigger.LocalizationEvent event = state.event;
            TriggerEventLocalizationActivity activity = state.activity;
            activity.getApplicationContext();
            // For example, user type OTHER with no user picked throws NoUserSelectedException, and
            // the select_user toast is shown.
            if (event.userType == Trigger.LocalizationEvent.UserType.OTHER && event.userUid == null) {
                throw new Trigger.LocalizationEvent.NoUserSelectedException();
            }

            // A DEVICE target needs a device uid, which only arrives through the request code 1
            // result.
            if (event.targetType == Trigger.LocalizationEvent.TargetType.DEVICE && event.deviceUid == null) {
                throw new Trigger.LocalizationEvent.NoDeviceSelectedException();
            }

            Intent intent = new Intent();
            intent.putExtra("event", state.event);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        } catch (Trigger.Event.InvalidTriggerEventException e) {
            e.printStackTrace();
            Context context = state.activity;
            if (e instanceof Trigger.LocalizationEvent.NoUserSelectedException) {
                Toast.makeText(context, context.getString(R.string.select_user), Toast.LENGTH_SHORT).show();
            } else if (e instanceof Trigger.LocalizationEvent.NoDeviceSelectedException) {
                Toast.makeText(context, context.getString(R.string.select_device), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
