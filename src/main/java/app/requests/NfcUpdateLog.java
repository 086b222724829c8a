/*
 * Makes an NFC-update log entry for a device, copying only the device's uid and type.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

public final class NfcUpdateLog extends LogEntry {
    public NfcUpdateLog(Device device) {
        this.logType = LogEntry.LogType.LOG_NFC_UPDATE;
        this.uid = device.uid;
        this.deviceType = device.type;
    }
}
