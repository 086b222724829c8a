/*
 * RollerDevice variant differing only in its original type, DOUBLE_SWITCHER.
 */
package app.device;

public class DoubleSwitcherDevice extends RollerDevice {
    public DoubleSwitcherDevice() {
        originalType = DeviceType.DOUBLE_SWITCHER;
    }
}
