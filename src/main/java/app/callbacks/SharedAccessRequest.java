/*
 * A device object carrying only a uid and an access type, with every other inherited field left as
 * the UnsupportedDevice constructor sets it.
 */
package app.callbacks;

import app.device.UnsupportedDevice;
import com.sylemex.sentiolibrary.models.Device;

public final class SharedAccessRequest extends UnsupportedDevice {

    public SharedAccessRequest(String uid, Device.AccessType accessType) {
        this.uid = uid;
        this.accessType = accessType;
    }
}
