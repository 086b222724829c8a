/*
 * Reports a device-info failure when run. Kind 0 shows a short toast that the device is not
 * calibrated, and any other kind calls showChildrenLoadError. The host must be a
 * DeviceInfoActivity for either cast.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final DeviceInfoHost activity;

    public ToastRunnable(DeviceInfoHost owner, int kind) {
        this.kind = kind;
        activity = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                Toast.makeText((DeviceInfoActivity)activity, R.string.error_device_not_calibrated, Toast.LENGTH_SHORT).show();
                break;
            default:
                ((DeviceInfoActivity)activity).showChildrenLoadError();
                break;
        }

    }
}
