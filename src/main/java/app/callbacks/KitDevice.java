package app.callbacks;

import app.device.UnsupportedDevice;
import com.sylemex.sentiolibrary.models.Device;

/**
 * The {@code KitDevice} class is used when querying related devices using any Kit as a filter.
 */
public final class KitDevice extends UnsupportedDevice {
    /**
     * The device's own uid is set as kitUid, which matches the members of that kit.
     */
    public KitDevice(Device device) {
        this.kitUid = device.uid;
    }
}
