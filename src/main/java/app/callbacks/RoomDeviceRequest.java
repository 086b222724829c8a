/*
 * Extends UnsupportedDevice with a constructor that stores a location uid and attaches network
 * parameters whose connected flag starts true; the nested class exists to preset that flag.
 */
package app.callbacks;

import app.device.UnsupportedDevice;
import com.sylemex.sentiolibrary.models.Device;

public final class RoomDeviceRequest extends UnsupportedDevice {
    public static final class DefaultNetworkParameters extends Device.NetworkParameters {
        public DefaultNetworkParameters() {
            super();

            this.connected = true;
        }
    }

    public RoomDeviceRequest(final String locUid) {
        super();

        this.locUid = locUid;
        this.networkParameters = new DefaultNetworkParameters();
    }
}
