package app.callbacks;

/**
 * What the device info screen (DeviceInfoActivity) is to its presenter and tasks: they hold it
 * under this type and cast it to the activity or to Context where they need one.
 */
public interface DeviceInfoHost {}
