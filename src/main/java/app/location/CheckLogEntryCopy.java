/*
 * Built exactly like the check log entry: log type from the check, null uid and device type
 * NO_DEVICE, with nothing added.
 */
package app.location;

import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class CheckLogEntryCopy extends LogEntry {
    public CheckLogEntryCopy(ZalnovelCheck check) {
        this.logType = check.getLogType();
        this.uid = null;
        this.deviceType = Device.DeviceType.NO_DEVICE;
    }
}
