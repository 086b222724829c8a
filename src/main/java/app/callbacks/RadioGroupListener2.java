/*
 * Serves five unrelated radio groups through one listener, with the constructor's kind choosing
 * the branch and target holding the object it changes. Most branches only copy the selection into
 * a field on the target: a trigger's action status, a script's frequency unit, an adapter's mode,
 * or a localization event's action. Kind 1 also has a side effect: after a user tap it picks one
 * of three transmit-power values from the activity and sends it on a new thread while a progress
 * dialog is shown. An id that a branch does not recognise leaves its field unchanged.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.triggers.TriggerEventLocalizationActivity;
import com.sylemex.sentiolibrary.models.Trigger;

import app.invitation.ui.InvitationGroupCreationAdapter;

import java.util.concurrent.TimeUnit;

public final class RadioGroupListener2 implements RadioGroup.OnCheckedChangeListener {
    /**
     * Chooses the branch: 0 to 3 are handled explicitly and any larger or negative value goes to
     * the localization branch. The target's type must match that branch, or its cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public RadioGroupListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedButtonId) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                final Trigger trigger = (Trigger) target;
                int REQUEST_CODE = DeviceInfoActivity.DEFAULT_CODE;
                // Any other id, including -1 when the group is cleared, leaves status at its
                // previous value.
                if (checkedButtonId == R.id.btnOff) {
                    trigger.action.status = 0;
                } else if (checkedButtonId == R.id.btnOn) {
                    trigger.action.status = 1;
                }
            } return;
            case 1: {
                final ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) target;
                int RC_CONFIGURE = ZalnovelBeaconConfigActivity.NO_REQUEST;
                // -1 means the group has no checked button. Testing it first keeps findViewById
                // from being called with an id that matches no view.
                if (checkedButtonId == -1) {
                    // selection was cleared, nothing to apply
                } else {
                    RadioButton radioButton2;
                    int selectedRadio;
                    // The lookup runs on the whole activity, not the group. The isPressed test
                    // below limits the request to user taps, so a check made in code sends
                    // nothing.
                    radioButton2 = activity.findViewById(checkedButtonId);
                    if (radioButton2.isPressed()) {
                        ProgressDialog progressDialog;
                        // Medium is the starting value, so a pressed button whose id is none of
                        // the three sizes still sends mediumTxPower.
                        selectedRadio = activity.mediumTxPower;
                        if (checkedButtonId == R.id.btnLarge) {
                            selectedRadio = activity.largeTxPower;
                        } else if (checkedButtonId == R.id.btnMedium) {
                            selectedRadio = activity.mediumTxPower;
                        } else if (checkedButtonId == R.id.btnSmall) {
                            selectedRadio = activity.smallTxPower;
                        }
                        try {
                            // The dialog is indeterminate, has an empty title and uses the
                            // connecting string as its message. It is shown before the thread
                            // starts.
                            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.connecting), true);
                            // The chosen power goes in a one-element int array and is passed with
                            // the activity, the dialog and selector 0 to BackgroundTaskRunnable2
                            // on a new thread.
                            Thread thread2 = new Thread(new BackgroundTaskRunnable2(activity, new int[]{selectedRadio}, progressDialog, 0));
                            thread2.start();
                        } catch (Exception e) {
                        }
                    }
                }
            } return;
            case 2: {
                final ZalnovelDeviceScriptActivity activity = (ZalnovelDeviceScriptActivity) target;
                int REQUEST_CODE = ZalnovelDeviceScriptActivity.DEFAULT_STATE;
                // Only these three ids change frequencyUnit; any other id keeps the unit that was
                // already set.
                if (checkedButtonId == R.id.btnSeconds) {
                    activity.frequencyUnit = TimeUnit.SECONDS;
                } else if (checkedButtonId == R.id.btnMilliSeconds) {
                    activity.frequencyUnit = TimeUnit.MILLISECONDS;
                } else if (checkedButtonId == R.id.btnMinutes) {
                    activity.frequencyUnit = TimeUnit.MINUTES;
                }
            } return;
            case 3: {
                final InvitationGroupCreationAdapter adapter2 = (InvitationGroupCreationAdapter) target;
                final View button2;
                // Unlike case 1, there is no -1 check, so a cleared selection gives null here and
                // is skipped.
                button2 = radioGroup.findViewById(checkedButtonId);
                if (button2 != null && button2.isPressed()) {
                    // btnMonths sets mode 2 and btnDays sets mode 5. A pressed button with any
                    // other id leaves mode as it was.
                    if (checkedButtonId == R.id.btnMonths) {
                        adapter2.mode = 2;
                    } else if (checkedButtonId == R.id.btnDays) {
                        adapter2.mode = 5;
                    }
                }
            } return;
            default: {
                final TriggerEventLocalizationActivity activity = (TriggerEventLocalizationActivity) target;
                // Each of the six option ids sets one LocalizationAction on the presenter's event.
                // An unknown id, including -1 for a cleared group, returns without changing the
                // event.
                switch (checkedButtonId) {
                    case R.id.optionEnter: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.ENTER;
                        break;
                    }
                    case R.id.optionExit: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.EXIT;
                        break;
                    }
                    case R.id.optionContact: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.CONTACT;
                        break;
                    }
                    case R.id.optionArriving: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.ARRIVING;
                        break;
                    }
                    case R.id.optionLeaving: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.LEAVING;
                        break;
                    }
                    case R.id.optionApproach: {
                        activity.presenter.event.action = Trigger.LocalizationEvent.LocalizationAction.APPROACH;
                        break;
                    }
                    default: {
                        int RESULT_OK = TriggerEventLocalizationActivity.NO_RESULT;
                        return;
                    }
                }
            } return;
        }

    }
}
