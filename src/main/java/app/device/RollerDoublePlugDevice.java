/*
 * RollerDevice variant differing only in its original type, DOUBLE_PLUG.
 */
package app.device;

public class RollerDoublePlugDevice extends RollerDevice {
    public RollerDoublePlugDevice() {
        originalType = DeviceType.DOUBLE_PLUG;
    }
}
