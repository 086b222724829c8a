/*
 * Bundles the access-level screen, a StateHolder bound to this holder, and the device passed in
 * the launching intent under selected_device.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceAccessHolder {
    public final DeviceConfigAccessLevelActivity activity;
    public final StateHolder helper;
    public final Device device;

    public DeviceAccessHolder(DeviceConfigAccessLevelActivity activityContext) {
        this.activity = activityContext;
        // The StateHolder is built before device is assigned, so its constructor sees activity set
        // but device still null.
        this.helper = new StateHolder(this);
        this.device = (Device) activityContext.getIntent().getParcelableExtra("selected_device");
    }
}
