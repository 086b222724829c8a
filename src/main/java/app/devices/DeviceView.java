package app.devices;

/**
 * The screen a {@link DeviceController} works for: the developer screen that downloads the NFC
 * card lists of devices and sends them to the devices.
 */
public interface DeviceView { }
