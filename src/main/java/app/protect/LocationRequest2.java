package app.protect;

import app.device.UnsupportedDevice;

/**
 * Request body carrying only a location uid.
 */
public final class LocationRequest2 extends UnsupportedDevice {

    public LocationRequest2(String locUid) {
        this.locUid = locUid;
    }
}
