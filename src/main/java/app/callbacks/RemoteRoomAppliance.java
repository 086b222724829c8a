package app.callbacks;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

/**
 * The {@code RemoteRoomAppliance} class is used as a filter when requesting related devices.
 */
public final class RemoteRoomAppliance extends GarageDoorDevice {
    /**
     * A filter for remote appliances in the given device's room, used in the related-devices
     * query.
     */
    public RemoteRoomAppliance(Device device) {
        this.roomUid = device.roomUid;
        this.remote = true;
    }
}
