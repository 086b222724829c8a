/*
 * Query result that records the uid of the presenter's current device.
 */
package app.callbacks;

import app.data.PacketQueryResult;

public final class DeviceSettingsState
extends PacketQueryResult {

    public DeviceSettingsState(DevicePresenter presenter) {
        this.deviceUid = presenter.device.uid;
    }
}
