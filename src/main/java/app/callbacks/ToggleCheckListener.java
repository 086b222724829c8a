/*
 * Switch listener for the device settings adapter that reacts only to user presses and sends the
 * new state to the host activity's presenter on a new thread. Mode 0 runs DeviceActionTask7 with
 * code 0, and any other mode runs DeviceRoutineTask action 1.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final DeviceSettingsAdapter holder;

    public ToggleCheckListener(DeviceSettingsAdapter deviceSettingsAdapter, int mode) {
        this.mode = mode;
        this.holder = deviceSettingsAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                DeviceSettingsAdapter deviceSettingsAdapter = this.holder;
                deviceSettingsAdapter.getClass();
                // setChecked called from code does not set the pressed state, so only a touch gets
                // past this check.
                if (compoundButton.isPressed()) {
                    DevicePresenter presenter = ((DeviceSettingsActivity) deviceSettingsAdapter.host).presenter;
                    presenter.getClass();
                    new Thread(new DeviceActionTask7(presenter, isChecked, 0)).start();
                    return;
                }
                return;
            default:
                DeviceSettingsAdapter deviceSettingsAdapter2 = this.holder;
                deviceSettingsAdapter2.getClass();
                if (compoundButton.isPressed()) {
                    DevicePresenter presenter2 = ((DeviceSettingsActivity) deviceSettingsAdapter2.host).presenter;
                    presenter2.getClass();
                    new Thread(new DeviceRoutineTask(1, presenter2, isChecked)).start();
                    return;
                }
                return;
        }
    }
}
