/*
 * Keeps the button type config activity and the Device taken from its intent's "device" extra in
 * two final fields, both read once when the object is built.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceButtonTypeConfigActivity;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Holds the activity and the device passed in through the intent.
 */
public final class ButtonTypeConfigState {
    public final DeviceButtonTypeConfigActivity activity;
    public final Device device;

    public ButtonTypeConfigState(DeviceButtonTypeConfigActivity deviceButtonTypeConfigActivity) {
        this.activity = deviceButtonTypeConfigActivity;
        // Android returns null here when the intent has no "device" extra.
        this.device = (Device) deviceButtonTypeConfigActivity.getIntent().getParcelableExtra("device");
    }
}
