/*
 * Opens the device info screen on the setup presenter's DeviceLinkActivity for the presenter's
 * device; kind 0 and every other kind do the same.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceLinkTask implements Runnable {
    public final int kind;
    public final DeviceSetupPresenter owner;

    @Override
    public final void run() {
        int kind = this.kind;
        DeviceSetupPresenter owner = this.owner;
        switch (kind){
            case 0:
                DeviceSetupPresenter dsp = owner;
                // The device is read when run executes, so it reflects changes made after the task
                // was created.
                Device dev = dsp.device;
                ((DeviceLinkActivity) dsp.activity).openDeviceInfo(dev);
                break;
            default:
                DeviceSetupPresenter presenter = owner;
                Device device = presenter.device;
                ((DeviceLinkActivity) presenter.activity).openDeviceInfo(device);
                break;
        }
    }

    public DeviceLinkTask(DeviceSetupPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
