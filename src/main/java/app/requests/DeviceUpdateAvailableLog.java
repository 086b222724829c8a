/*
 * Makes an update-available log entry for a device, copying only the device's uid and type into
 * it.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class DeviceUpdateAvailableLog extends LogEntry {
    public DeviceUpdateAvailableLog(Device device) {
        this.logType = LogEntry.LogType.LOG_DEVICE_UPDATE_AVAILABLE;
        this.uid = device.uid;
        this.deviceType = device.type;
    }
}
