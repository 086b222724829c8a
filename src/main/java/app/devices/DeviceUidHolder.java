/*
 * PacketQueryResult whose deviceUid is set from the given Device's uid when it is constructed.
 */
package app.devices;

import app.data.PacketQueryResult;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceUidHolder extends PacketQueryResult {
    public DeviceUidHolder(Device device) {
        this.deviceUid = device.uid;
    }
}
