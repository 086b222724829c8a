package com.sylemex.zalnovel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the widget configuration screen: lists the current location's devices that support
 * widgets and binds the picked one. Its results reach the screen on the main thread through
 * PresenterRefreshTask, DeviceWidgetTask (0), ConfigurationCallbackRunnable (0, 1) and
 * WidgetNotifyRunnable (0).
 */
public final class DeviceWidgetConfigurationPresenter {
    public final DeviceWidgetConfigurationActivity activity;
    public Device selected;

    public DeviceWidgetConfigurationPresenter(DeviceWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /** Reads the supported devices off the main thread. */
    public final void loadDevices() {
        // The devices are read off the main thread. Every result is posted to the main looper
        // because it touches views.
        new Thread(() -> {
            Context context = this.activity.getApplicationContext();
            Location location = Location.getLocation(context);
            ArrayList<Device> supported = new ArrayList<>();
            // No current location is treated like a location without supported devices, so the
            // notice is shown.
            if (location != null) {
                for (Device device : location.getDevices(context)) {
                    // Only SUPPORTED counts; any other support level leaves the device out.
                    if (device.supportsWidget() == DeviceInfo.SupportLevel.SUPPORTED) {
                        supported.add(device);
                    }
                }
            }
            Handler main = new Handler(Looper.getMainLooper());
            if (supported.isEmpty()) {
                main.post(new ConfigurationCallbackRunnable(0, this));
            } else {
                main.post(new PresenterRefreshTask(this, supported));
            }
        }).start();
    }

    /** The user picked device: it is bound to the widget. */
    public final void select(Device device) {
        // selected is set before the bind is posted, so it is already the picked device when the
        // bind runs.
        this.selected = device;
        // The bind runs after the click handler returns, on the main thread.
        new Handler(Looper.getMainLooper()).post(new DeviceWidgetTask(this, device, 0));
    }

    public static void applyDevices(DeviceWidgetConfigurationPresenter presenter, List devices) {
        // The raw List is copied into a new list, so its elements must be Devices. The screen does
        // not share the caller's list.
        presenter.activity.showDevices(new ArrayList<Device>(devices));
    }

    public static void applyDevice(DeviceWidgetConfigurationPresenter presenter, Device device) {
        presenter.activity.bindDevice(device);
    }

    /** No device of the location supports widgets. */
    public static void runConfigurationCallback(DeviceWidgetConfigurationPresenter presenter) {
        presenter.activity.showErrorNoDevicesSupported();
    }

    /** Hides the screen's progress once a list is shown. */
    public static void runConfigurationUpdate(DeviceWidgetConfigurationPresenter presenter) {
        presenter.activity.progressBar.setVisibility(android.view.View.GONE);
    }

    /** Closes the screen once its result is set. */
    public static void runConfigurationNotify(DeviceWidgetConfigurationPresenter presenter) {
        presenter.activity.finish();
    }
}
