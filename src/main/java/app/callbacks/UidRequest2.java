/*
 * Builds a PacketQueryResult whose deviceUid is copied from the presenter's device when it is
 * constructed.
 */
package app.callbacks;

import app.data.PacketQueryResult;

public final class UidRequest2 extends PacketQueryResult {

    public UidRequest2(DeviceInfoPresenter presenter) {
        deviceUid = presenter.device.uid;
    }
}
