/*
 * Runnable that, when run, applies a list of devices to a configuration presenter, so the update
 * can be handed to whatever executes it.
 */
package com.sylemex.zalnovel.widget;

import java.util.ArrayList;
import java.util.List;

public final class PresenterRefreshTask implements Runnable {
    public final DeviceWidgetConfigurationPresenter presenter;
    public final List devices;

    public PresenterRefreshTask(DeviceWidgetConfigurationPresenter presenter, ArrayList devices) {
        this.presenter = presenter;
        this.devices = devices;
    }

    @Override
    public final void run() {
        DeviceWidgetConfigurationPresenter.applyDevices(presenter, devices);
    }
}
