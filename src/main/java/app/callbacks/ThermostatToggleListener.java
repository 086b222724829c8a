/*
 * Shows or hides a row's climate options when the user flips the thermostat switch. Switching off
 * also clears the thermostat settings on the adapter's device.
 */
package app.callbacks;

import android.view.View;
import android.widget.CompoundButton;

import com.sylemex.sentiolibrary.models.Device;

public final class ThermostatToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DeviceSettingsAdapter owner;
    public final DeviceSettingsAdapter.ThermostatHolder holder;

    public ThermostatToggleListener(DeviceSettingsAdapter owner, DeviceSettingsAdapter.ThermostatHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final DeviceSettingsAdapter owner = this.owner;

        //when the view is just visible the statement is false, only when there is an interaction triggers the event
        if (buttonView.isPressed()) {

            if (isChecked)
            {
                // Switching on only shows the options and the name for the device's current
                // climate; no device field is changed.
                this.holder.climateOptionsLayout.setVisibility(View.VISIBLE);
                String climate = owner.device.climate;
                String modeName = Device.getDeviceName(owner.activity, climate);
                this.holder.climateText.setText(modeName);

            }
            else
            {
                this.holder.climateOptionsLayout.setVisibility(View.GONE);
                // Switching off resets climate to an empty string and sets both thermostat flags
                // to false.
                owner.device.climate = "";
                owner.device.thermostatAutomatic = false;
                owner.device.thermostatEnabled = false;
            }
        }
    }
}
