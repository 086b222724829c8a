/*
 * Builds an UnsupportedDevice holding just the given device's uid and the requested notification
 * setting.
 */
package app.protect;

import app.device.UnsupportedDevice;

import com.sylemex.sentiolibrary.models.Device;

public final class DeviceNotificationRequest extends UnsupportedDevice {

    public DeviceNotificationRequest(Device device, boolean enabledNotification) {
        uid = device.uid;
        notification = enabledNotification;
    }
}
