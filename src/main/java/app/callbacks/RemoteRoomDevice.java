package app.callbacks;

import app.device.EasyHubDevice;
import com.sylemex.sentiolibrary.models.Device;

/**
 * The {@code RemoteRoomDevice} class is used as a filter when requesting related devices.
 */
public final class RemoteRoomDevice extends EasyHubDevice {
    /**
     * A filter for remote devices in the given device's room, used in the related-devices query.
     */
    public RemoteRoomDevice(Device device) {
        this.roomUid = device.roomUid;
        this.remote = true;
    }
}
