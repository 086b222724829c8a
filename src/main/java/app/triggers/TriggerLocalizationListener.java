/*
 * Switches the localization event screen between device, room and location targets when the target
 * radio button changes. Each branch writes the target type into the presenter's event, fills the
 * value text, shows or hides the icon, and chooses which action options are visible before
 * checking one. The device and room branches give the picker row a new click listener, and the
 * location branch sets none.
 */
package app.triggers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import app.callbacks.ClickDispatcher;
import app.callbacks.SemaphoreInsertTask;

public final class TriggerLocalizationListener implements RadioGroup.OnCheckedChangeListener {
    public final TriggerEventLocalizationActivity activity;
    public final ImageView iconView;
    public final TextView valueText;
    public final RadioGroup typeGroup;
    /**
     * Action options: approach and contact are for devices, enter and leave for rooms, and
     * arriving and leaving for locations.
     */
    public final RadioButton approachButton;
    public final RadioButton contactButton;
    public final RadioButton enterButton;
    public final RadioButton leaveButton;
    public final RadioButton arrivingButton;
    public final RadioButton leavingButton;
    /**
     * Row that opens the device or room picker.
     */
    public final LinearLayout pickerRow;

    public TriggerLocalizationListener(@NonNull TriggerEventLocalizationActivity activity,
                                       @NonNull ImageView iconView,
                                       @NonNull TextView valueText,
                                       @NonNull RadioGroup typeGroup,
                                       @NonNull RadioButton approachButton,
                                       @NonNull RadioButton contactButton,
                                       @NonNull RadioButton enterButton,
                                       @NonNull RadioButton leaveButton,
                                       @NonNull RadioButton arrivingButton,
                                       @NonNull RadioButton leavingButton,
                                       @NonNull LinearLayout pickerRow) {
        this.activity = activity;
        this.iconView = iconView;
        this.valueText = valueText;
        this.typeGroup = typeGroup;
        this.approachButton = approachButton;
        this.contactButton = contactButton;
        this.enterButton = enterButton;
        this.leaveButton = leaveButton;
        this.arrivingButton = arrivingButton;
        this.leavingButton = leavingButton;
        this.pickerRow = pickerRow;
    }

    /**
     * checked is the id of the newly selected target button; an id that matches none of the three
     * branches changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checked) {
        if(checked == R.id.btnDevice) {
            this.activity.presenter.event.targetType = Trigger.LocalizationEvent.TargetType.DEVICE;

            // A device already chosen shows its name; otherwise the prompt to select one is shown.
            if(this.activity.presenter.event.deviceUid != null) {
                valueText.setText(Device.getDeviceName(activity.getApplicationContext(), this.activity.presenter.event.deviceUid));
            }
            else {
                valueText.setText(this.activity.getString(R.string.select_device));
            }

            iconView.setVisibility(View.VISIBLE);
            pickerRow.setOnClickListener(new SemaphoreInsertTask(16, this.activity));

            // A MOVEMENT_SAFE_ACCESS device offers contact instead of approach. Any other device,
            // or no device selected yet, offers approach. The visible option is then checked in
            // typeGroup.
            if(this.activity.presenter.event.deviceUid != null &&
                    Device.getDeviceType(this.activity.getApplicationContext(),
                            this.activity.presenter.event.deviceUid) == Device.DeviceType.MOVEMENT_SAFE_ACCESS)  {
                this.approachButton.setVisibility(View.GONE);
                this.contactButton.setVisibility(View.VISIBLE);
                this.typeGroup.check(R.id.optionContact);
            }
            else {
                this.approachButton.setVisibility(View.VISIBLE);
                this.contactButton.setVisibility(View.GONE);
                this.typeGroup.check(R.id.optionApproach);
            }

            // Room and location options are hidden, so only the device option remains.
            this.enterButton.setVisibility(View.GONE);
            this.leaveButton.setVisibility(View.GONE);
            this.arrivingButton.setVisibility(View.GONE);
            this.leavingButton.setVisibility(View.GONE);
        }
        else if(checked == R.id.btnRoom) {
            this.activity.presenter.event.targetType = Trigger.LocalizationEvent.TargetType.ROOM;
            // Enter is checked each time the room target is picked, whatever the event's current
            // action is.
            this.typeGroup.check(R.id.optionEnter);

            if(this.activity.presenter.event.roomUid != null) {
                valueText.setText(Room.getNameByUid(activity.getApplicationContext(), this.activity.presenter.event.roomUid));
            }
            else {
                valueText.setText(this.activity.getString(R.string.select_room));
            }

            iconView.setVisibility(View.VISIBLE);
            // The listener is replaced on every switch, so the row opens the room picker rather
            // than the device one.
            pickerRow.setOnClickListener(new ClickDispatcher(15, this.activity));

            this.approachButton.setVisibility(View.GONE);
            this.contactButton.setVisibility(View.GONE);
            this.enterButton.setVisibility(View.VISIBLE);
            this.leaveButton.setVisibility(View.VISIBLE);
            this.arrivingButton.setVisibility(View.GONE);
            this.leavingButton.setVisibility(View.GONE);
        }
        else if(checked == R.id.btnLocation) {
            this.activity.presenter.event.targetType = Trigger.LocalizationEvent.TargetType.LOCATION;
            // Choosing a location clears any room uid left from the room target; the device uid is
            // not touched.
            this.activity.presenter.event.roomUid = null;

            // An action other than ARRIVING or LEAVING, such as one left from a room or device
            // target, is reset to ARRIVING, so the check below always lands on a visible option.
            if(this.activity.presenter.event.action != Trigger.LocalizationEvent.LocalizationAction.ARRIVING &&
                    this.activity.presenter.event.action != Trigger.LocalizationEvent.LocalizationAction.LEAVING) {
                this.activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.ARRIVING;
            }

            iconView.setVisibility(View.GONE);
            // The value is always the current location's name, since this target has no picker.
            valueText.setText(Location.getCurrentLocationName(this.activity.getApplicationContext()));
            // The option matching the event action is checked.
            this.typeGroup.check(this.activity.presenter.event.action == Trigger.LocalizationEvent.LocalizationAction.LEAVING
                    ? R.id.optionLeaving : R.id.optionArriving);

            this.approachButton.setVisibility(View.GONE);
            this.contactButton.setVisibility(View.GONE);
            this.enterButton.setVisibility(View.GONE);
            this.leaveButton.setVisibility(View.GONE);
            this.arrivingButton.setVisibility(View.VISIBLE);
            this.leavingButton.setVisibility(View.VISIBLE);
        }
    }
}
