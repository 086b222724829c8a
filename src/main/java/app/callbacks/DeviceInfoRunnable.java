/*
 * Runs one UI step on the device info screen, chosen by action: 0 resets the adapter views, and
 * any other value dismisses the loading indicator.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class DeviceInfoRunnable implements Runnable {

    public final int action;
    public final DeviceInfoHost activity;

    public DeviceInfoRunnable(DeviceInfoHost deviceInfoActivity, int action) {
        this.action = action;
        this.activity = deviceInfoActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ((DeviceInfoActivity) this.activity).resetAdapterViews();
                return;
            default:
                ((DeviceInfoActivity) this.activity).dismissLoading();
                return;
        }
    }
}
