/*
 * Log entry built from a check: it copies the check's log type and records no uid and no device.
 */
package app.location;

import com.sylemex.zalnovel.user.checks.ZalnovelCheck;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class AccountUpdater extends LogEntry {
   public AccountUpdater(ZalnovelCheck logCheck) {
      this.logType = logCheck.getLogType();
      this.uid = null;
      this.deviceType = Device.DeviceType.NO_DEVICE;
   }
}
