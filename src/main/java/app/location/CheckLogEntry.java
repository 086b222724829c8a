/*
 * Log entry built from a check: it copies the check's log type, leaves the uid null and sets the
 * device type to NO_DEVICE.
 */
package app.location;

import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class CheckLogEntry extends LogEntry {
    public CheckLogEntry(ZalnovelCheck check) {
        this.logType = check.getLogType();
        this.uid = null;
        this.deviceType = Device.DeviceType.NO_DEVICE;
    }
}
