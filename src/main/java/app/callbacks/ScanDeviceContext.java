package app.callbacks;

/**
 * The device scan screen (ScanDeviceActivity) as DeviceLinker and the scan runnables hold it; they
 * cast it to the activity where they need one.
 */
public interface ScanDeviceContext {}
