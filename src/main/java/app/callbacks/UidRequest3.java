package app.callbacks;

import app.device.UnsupportedDevice;

/**
 * Carries only a uid, for requests that identify a device by it.
 */
public final class UidRequest3 extends UnsupportedDevice {
    public UidRequest3(String uid) {
        this.uid = uid;
    }
}
