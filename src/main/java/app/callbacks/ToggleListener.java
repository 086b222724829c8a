/*
 * Starts a device settings change on a new thread when a control in the settings list changes
 * state, choosing the work by mode. Mode 0 sends the video resolution stored in the button's tag.
 * Mode 1 sends the new checked state.
 */
package app.callbacks;

import android.widget.CompoundButton;

import app.background.TaskRunnable2;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DeviceSettingsAdapter owner;
    public final int mode;

    public ToggleListener(DeviceSettingsAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean checked) {
        DeviceSettingsAdapter owner = this.owner;
        switch (this.mode) {
            case 0: {
                // Unchecking starts nothing; only a button becoming checked sends its resolution,
                // and its tag must be a VideoResolution.
                if (checked) {
                    Device.VideoResolution resolution = (Device.VideoResolution) btn.getTag();
                    DevicePresenter p = ((DeviceSettingsActivity) owner.host).presenter;
                    TaskRunnable2 runnable = new TaskRunnable2(1, p, resolution);
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                break;
            }
            case 1: {
                // isPressed is true only while the user is touching the button, so setChecked
                // calls made from code do not start the task.
                if (btn.isPressed()) {
                    DevicePresenter p = ((DeviceSettingsActivity) owner.host).presenter;
                    DeviceActionTask7 task = new DeviceActionTask7(p, checked, 1);
                    Thread thread = new Thread(task);
                    thread.start();
                }
                break;
            }

        }


    }
}
