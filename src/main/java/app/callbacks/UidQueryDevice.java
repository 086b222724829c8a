/*
 * UnsupportedDevice whose constructor sets only uid, for passing a bare device identifier.
 */
package app.callbacks;

import app.device.UnsupportedDevice;

public final class UidQueryDevice extends UnsupportedDevice {
    public UidQueryDevice(String uid) {
        this.uid = uid;
    }
}
