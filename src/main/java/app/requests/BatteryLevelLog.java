/*
 * Records a device's battery reading as a battery log entry, with the reading cast to int as its
 * status.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class BatteryLevelLog extends LogEntry {
    public BatteryLevelLog(Device device) {
        this.logType = LogEntry.LogType.LOG_BATTERY;
        this.status = (int)device.battery;
        this.uid = device.uid;
        this.deviceType = device.type;
    }
}
