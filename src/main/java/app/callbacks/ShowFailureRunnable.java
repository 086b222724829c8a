/*
 * Shows a failure on the device-settings screen. Kinds 2 and 3 call showNoInternet, and every
 * other kind, including unknown values, calls showError, so all the cases come down to two
 * outcomes.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class ShowFailureRunnable implements Runnable {

    /**
     * Must be a DeviceSettingsActivity; any other ConnectionTarget makes run throw
     * ClassCastException.
     */
    public final ConnectionTarget target;
    public final int kind;

    public ShowFailureRunnable(ConnectionTarget target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((DeviceSettingsActivity) target).showError();
                break;
            case 1:
                ((DeviceSettingsActivity) target).showError();
                break;
            case 2:
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            case 3:
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            case 4:
                ((DeviceSettingsActivity) target).showError();
                break;
            case 5:
                ((DeviceSettingsActivity) target).showError();
                break;
            case 6:
                ((DeviceSettingsActivity) target).showError();
                break;
            default:
                ((DeviceSettingsActivity) target).showError();
        }
    }
}
