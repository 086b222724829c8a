package app.callbacks;

import app.device.UnsupportedDevice;

/**
 * Update model keyed only by the presenter's device uid (the fields set on it afterwards are the
 * ones device/update sends), like DeviceUidParams.
 */
public final class DeviceUidRequest extends UnsupportedDevice {
    public DeviceUidRequest(final DeviceInfoPresenter presenter) {
        // The request is keyed only by the presenter's device uid.
        uid = presenter.device.uid;
    }
}
