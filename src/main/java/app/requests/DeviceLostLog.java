/*
 * Makes a device-lost log entry from a device, copying only its uid and type.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class DeviceLostLog extends LogEntry {
    public DeviceLostLog(Device device) {
        this.logType = LogEntry.LogType.LOG_DEVICE_LOST;
        this.uid = device.uid;
        this.deviceType = device.type;
    }
}
