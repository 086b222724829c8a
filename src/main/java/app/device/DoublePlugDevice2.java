package app.device;

/**
 * Behaves as a RollerDevice but reports DOUBLE_PLUG as its original type.
 */
public class DoublePlugDevice2 extends RollerDevice {
    public DoublePlugDevice2() {
        originalType = DeviceType.DOUBLE_PLUG;
    }
}
