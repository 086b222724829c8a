/*
 * Turns a device's usage count into a log entry carrying the device's uid and type.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class AccessUsageLog extends LogEntry {
    public AccessUsageLog(Device device) {
        // A count of 3 gives the warning type, while 0 or below gives the no-remaining-uses type.
        LogEntry.LogType logType = device.accessUsageCount > 0 ? LogEntry.LogType.LOG_REMAINING_USES_WARNING : LogEntry.LogType.LOG_NO_REMAINING_USES;
        this.logType = logType;
        this.uid = device.uid;
        this.deviceType = device.type;
    }
}
