package app.callbacks;

import app.device.EasyAccessContactNfcWifiDevice;
import com.sylemex.sentiolibrary.models.Device;

/**
 * The {@code RemoteRoomHeater} class is used as a filter when requesting related devices.
 */
public final class RemoteRoomHeater extends EasyAccessContactNfcWifiDevice {
    /**
     * A filter for remote heaters in the given device's room, used in the related-devices query.
     */
    public RemoteRoomHeater(Device device) {
        this.roomUid = device.roomUid;
        this.remote = true;
    }
}
