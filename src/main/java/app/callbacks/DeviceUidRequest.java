package app.callbacks;

import app.devices.DeviceRequest;

public final class DeviceUidRequest extends DeviceRequest {
    public DeviceUidRequest(final DevicePresenter2 presenter) {
        // The request is keyed only by the presenter's device uid.
        uid = presenter.device.uid;
    }
}
