/*
 * A PacketQueryResult tagged with the presenter's device uid; presenter.device must not be null.
 */
package app.callbacks;

import app.data.PacketQueryResult;

public final class UserIdState extends PacketQueryResult {

    public UserIdState(DevicePresenter presenter) {
        super();
        this.deviceUid = presenter.device.uid;
    }
}
