/*
 * Handles switch toggles for two screens, chosen by kind: a device detail row for kind 0, or the
 * trigger creation screen for any other kind. Turning the detail switch on builds one trigger for
 * each child device and saves them on a TaskRunner thread. Turning it off disables the row's
 * triggers on a new thread and clears them from the device at once. The creation switch starts a
 * ResultTask thread with the new checked state.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.triggers.TriggerCreationActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

import java.util.ArrayList;
import java.util.List;

import app.background.TaskRunner;
import app.triggers.TriggerCreationModel;

public final class TriggerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public final Object target;

    public TriggerSwitchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.target;
                // isPressed is true only while the user touches the switch, so a check set from
                // code starts no work.
                if (compoundButton.isPressed()) {
                    DeviceInfoHost listener = adapter.host;
                    if (isChecked) {
                        DeviceInfoPresenter presenter = ((DeviceInfoActivity) listener).presenter;
                        List<Device> children = presenter.device.getChildren(presenter.activity);
                        ArrayList<Trigger> triggers = new ArrayList<>();
                        // One device trigger for every child device
                        for (Device child : children) {
                            Trigger trigger = new Trigger();
                            trigger.locUid = presenter.device.locUid;
                            trigger.name = null;
                            trigger.description = null;
                            trigger.timeEvent = null;
                            // Each trigger gets operator 1 and action status 1, with name,
                            // description and time event left null.
                            trigger.operator = 1;
                            // The action object is filled in place. This depends on a new Trigger
                            // already holding a non-null action.
                            Trigger.Action triggerTarget = trigger.action;
                            triggerTarget.deviceUid = child.uid;
                            triggerTarget.status = 1;
                            triggerTarget.type = Trigger.Action.ActionType.DEVICE;
                            triggerTarget.deviceType = child.type;
                            triggers.add(trigger);
                        }
                        // With no children, TaskRunner still starts, with an empty list.
                        new Thread(new TaskRunner(2, presenter, triggers)).start();
                    } else {
                        DeviceInfoPresenter presenter = ((DeviceInfoActivity) listener).presenter;
                        // Switching off deletes the device's triggers shown in the row.
                        final List<Trigger> shown = adapter.device.triggers == null
                                ? new ArrayList<>() : java.util.Arrays.asList(adapter.device.triggers);
                        new Thread(() -> presenter.deviceActions.disableTriggers(presenter.activity, shown)).start();
                        // Cleared right after the thread starts, so the row holds no triggers even
                        // before the deletion ends. The lambda keeps its own list.
                        adapter.device.triggers = null;
                    }
                }
                return;
            }
            default: {
                TriggerCreationActivity activity = (TriggerCreationActivity) this.target;
                if (compoundButton.isPressed()) {
                    // The switch saves the trigger's enabled state at once (ResultTask's trigger
                    // case), and the list moves it by the "disabled" extra.
                    TriggerCreationModel model = activity.triggerHolder;
                    new Thread(new ResultTask(2, model, isChecked)).start();
                }
                return;
            }
        }
    }
}
