package app.callbacks;

import app.device.EasyParkingWifiDevice;
import com.sylemex.sentiolibrary.models.Device;

/**
 * The {@code RemoteRoomSensor} class is used as a filter when requesting related devices.
 */
public final class RemoteRoomSensor extends EasyParkingWifiDevice {
    /**
     * A filter for remote sensors in the given device's room, used in the related-devices query.
     */
    public RemoteRoomSensor(Device device) {
        this.roomUid = device.roomUid;
        this.remote = true;
    }
}
