/*
 * Runs one info-screen UI step chosen by mode: mode 0 shows the short executed toast, which
 * DeviceActionTask9 posts after a device action throws no exception, and any other mode shows the
 * screen's error state. The host must be a DeviceInfoActivity, since both branches cast it.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class ToastTask implements Runnable {
    public final int mode;
    public final DeviceInfoHost host;

    public ToastTask(DeviceInfoHost deviceInfoActivity, int i) {
        this.mode = i;
        this.host = deviceInfoActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) host;
                deviceInfoActivity.getClass();
                Toast.makeText(deviceInfoActivity, R.string.executed, Toast.LENGTH_SHORT).show();
                return;
            default:
                ((DeviceInfoActivity) host).showErrorState();
        }
    }
}
