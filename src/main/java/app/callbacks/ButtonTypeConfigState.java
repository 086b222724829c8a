package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Holds the activity, the model and the device passed in through the intent.
 */
public final class ButtonTypeConfigState {
    public final ApiLogger model;
    public final DeviceButtonTypeConfigActivity activity;
    public final Device device;

    public ButtonTypeConfigState(DeviceButtonTypeConfigActivity deviceButtonTypeConfigActivity) {
        this.activity = deviceButtonTypeConfigActivity;
        // this is passed while the constructor is still running; device is still null at that
        // point.
        this.model = new ApiLogger(this);
        // Null when the launching intent has no "device" extra.
        this.device = (Device) deviceButtonTypeConfigActivity.getIntent().getParcelableExtra("device");
    }
}
