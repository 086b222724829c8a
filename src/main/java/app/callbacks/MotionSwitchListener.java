/*
 * Reacts to the motion switch in a settings row. On a user press it starts BackgroundTask kind 1
 * with the new state on a new thread. When motion is turned on, it enables the perimeter switch
 * and attaches a ToggleListener. When motion is turned off, it disables and unchecks the perimeter
 * switch.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class MotionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final DeviceSettingsAdapter owner;
    public final DeviceSettingsAdapter.MotionHolder holder;

    public MotionSwitchListener(DeviceSettingsAdapter adapter, DeviceSettingsAdapter.MotionHolder motionHolder) {
        this.owner = adapter;
        this.holder = motionHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        DeviceSettingsAdapter owner = this.owner;
        // isPressed is false for changes made from code, such as setChecked while binding, so only
        // user taps start the background task.
        if (compoundButton.isPressed()) {
            DevicePresenter presenter = ((DeviceSettingsActivity) owner.host).presenter;
            new Thread(new BackgroundTask(1, presenter, isChecked)).start();
            DeviceSettingsAdapter.MotionHolder holder = this.holder;
            if (isChecked) {
                holder.motionSwitch.setChecked(true);
                holder.perimeterSwitch.setEnabled(true);
                holder.perimeterSwitch.setOnCheckedChangeListener(new ToggleListener(owner, 1));
            } else {
                holder.perimeterSwitch.setEnabled(false);
                // The listener is removed before setChecked(false), so unchecking the perimeter
                // switch does not fire ToggleListener.
                holder.perimeterSwitch.setOnCheckedChangeListener(null);
                holder.perimeterSwitch.setChecked(false);
            }
        }
    }
}
