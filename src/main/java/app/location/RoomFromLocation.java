/*
 * UnsupportedDevice subclass that keeps the source device's type as originalType and takes its
 * locUid from the given location.
 */
package app.location;

import app.device.UnsupportedDevice;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

public final class RoomFromLocation extends UnsupportedDevice {
    public RoomFromLocation(Device device, Location location) {
        originalType = device.type;
        locUid = location.uid;
    }
}
