package app.protect;

import app.device.UnsupportedDevice;

/**
 * Request body carrying only a location uid.
 */
public final class LocationUidRequest extends UnsupportedDevice {

    /**
     * locUid is inherited from UnsupportedDevice and stored as given, null included.
     */
    public LocationUidRequest(String locUid) {
        this.locUid = locUid;
    }
}
