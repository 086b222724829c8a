/*
 * Handles the user toggling a device-settings switch: switching it on shows the row's inhibition
 * sensor layout, and switching it off starts a device task on a new thread through the settings
 * activity's presenter.
 */
package app.callbacks;

import android.view.View;
import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final DeviceSettingsAdapter holder;
    public final DeviceSettingsAdapter.InhibitionHolder row;

    public CheckChangeListener(DeviceSettingsAdapter adapter, DeviceSettingsAdapter.InhibitionHolder holder) {
        this.holder = adapter;
        this.row = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean enabled) {
        DeviceSettingsAdapter adapter = this.holder;
        // isPressed filters out changes made from code, such as setChecked while a row is bound,
        // so only a touch on the switch shows the layout or starts the task.
        if (button.isPressed()) {
            if (enabled) {
                this.row.inhibitionSensorLayout.setVisibility(View.VISIBLE);
            } else {
                // adapter.host must be a DeviceSettingsActivity for this cast to succeed.
                DevicePresenter presenter = ((DeviceSettingsActivity) adapter.host).presenter;
                new Thread(new DeviceActionTask2(presenter, 1)).start();
            }
        }
    }
}
