package app.callbacks;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

/**
 * The {@code RemoteGowayLock} class is used as a filter when requesting related devices.
 */
public final class RemoteGowayLock extends GowayLock {
    /**
     * A filter for remote locks in the given device's room, used in the related-devices query.
     */
    public RemoteGowayLock(Device device) {
        this.roomUid = device.roomUid;
        this.remote = true;
    }
}
