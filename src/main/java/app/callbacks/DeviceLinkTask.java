package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Opens the info screen for the presenter's device; both kinds currently do the same thing.
 */
public final class DeviceLinkTask implements Runnable {
    public final int kind;
    public final DeviceSetupPresenter owner;

    @Override
    public final void run() {
        int $kind = this.kind;
        DeviceSetupPresenter $owner = this.owner;
        switch ($kind){
            case 0:
                DeviceSetupPresenter dsp = $owner;
                Device dev = dsp.device;
                ((DeviceLinkActivity) dsp.activity).openDeviceInfo(dev);
                break;
            default:
                DeviceSetupPresenter dsp_3 = $owner;
                Device dev_2 = dsp_3.device;
                ((DeviceLinkActivity) dsp_3.activity).openDeviceInfo(dev_2);
                break;
        }
    }

    public DeviceLinkTask(DeviceSetupPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
