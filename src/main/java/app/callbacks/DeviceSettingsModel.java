/*
 * Builds an UnsupportedDevice that carries a Device's uid, with the thermostat set to automatic
 * and enabled.
 */
package app.callbacks;

import app.device.UnsupportedDevice;

import com.sylemex.sentiolibrary.models.Device;

public final class DeviceSettingsModel extends UnsupportedDevice {
    public DeviceSettingsModel(Device device) {
        super();
        this.uid = device.uid;
        this.thermostatAutomatic = true;
        this.thermostatEnabled = true;
    }
}
