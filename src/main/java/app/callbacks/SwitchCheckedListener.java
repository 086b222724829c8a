/*
 * Reacts to two switches in the device settings list by starting a background task with the new
 * checked state. Type 0 uses DeviceConnectTask3 and any other type uses ResultTask.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final DeviceSettingsAdapter owner;

    public SwitchCheckedListener(DeviceSettingsAdapter owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.type) {
            case 0:
                DeviceSettingsAdapter adapter = this.owner;
                // isPressed() is true only while the user is touching the switch, so programmatic
                // setChecked calls, such as when rows are rebound, start no thread.
                if (buttonView.isPressed()) {
                    DevicePresenter presenter = ((DeviceSettingsActivity) adapter.host).presenter;
                    new Thread(new DeviceConnectTask3(1, presenter, isChecked)).start();
                }
                return;
            default:
                DeviceSettingsAdapter adapter2 = this.owner;
                if (buttonView.isPressed()) {
                    DevicePresenter presenter2 = ((DeviceSettingsActivity) adapter2.host).presenter;
                    new Thread(new ResultTask(0, presenter2, isChecked)).start();
                }
                return;
        }
    }
}
