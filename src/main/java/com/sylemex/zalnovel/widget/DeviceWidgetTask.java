/*
 * Runnable that dispatches on mode. Mode 0 casts target to a DeviceWidgetConfigurationPresenter
 * and applies the device to it; any other mode casts target to a Context and shows the
 * already-inside-barriers toast. The type of target must match the mode, or run throws
 * ClassCastException.
 */
package com.sylemex.zalnovel.widget;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Device;

public final class DeviceWidgetTask implements Runnable {
    public final Object target;
    public final Device device;
    public final int mode;

    public DeviceWidgetTask(Object target, Device device, int mode) {
        this.mode = mode;
        this.target = target;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DeviceWidgetConfigurationPresenter.applyDevice((DeviceWidgetConfigurationPresenter) target, device);
                break;
            default:
                DeviceWidgetLargeProvider.showAlreadyInsideBarriersToast((Context) target, device);
        }
    }
}
