package com.sylemex.zalnovel.widget;

/**
 * Contract of the widget configuration screen (DeviceWidgetConfigurationActivity) with its
 * presenter and tasks.
 */
public interface DeviceWidgetConfiguration {

    /** The screen that picks the device of a new home-screen widget. */
    interface Activity {
        /** None of the current location's devices can be shown in a widget. */
        void showErrorNoDevicesSupported();
    }
}
