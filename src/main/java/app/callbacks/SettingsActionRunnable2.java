/*
 * Maps a result code to one call on the device settings screen: 0 and 6 show success, 1, 2 and 9
 * show no internet, 3 hides loading, and 4, 5, 7, 8, 10 and every other value show the error.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SettingsActionRunnable2 implements Runnable {
    public final int kind;
    /**
     * Declared as ConnectionTarget but cast to DeviceSettingsActivity in every branch, so only
     * that activity can be passed.
     */
    public final ConnectionTarget target;

    public SettingsActionRunnable2(ConnectionTarget target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                ((DeviceSettingsActivity)this.target).showSuccess();
                break;
            case 1:
                ((DeviceSettingsActivity)this.target).showNoInternet();
                break;
            case 2:
                ((DeviceSettingsActivity)this.target).showNoInternet();
                break;
            case 3:
                ((DeviceSettingsActivity)this.target).hideLoading();
                break;
            case 4:
                ((DeviceSettingsActivity)this.target).showError();
                break;
            case 5:
                ((DeviceSettingsActivity)this.target).showError();
                break;
            case 6:
                ((DeviceSettingsActivity)this.target).showSuccess();
                break;
            case 7:
                ((DeviceSettingsActivity)this.target).showError();
                break;
            case 8:
                ((DeviceSettingsActivity)this.target).showError();
                break;
            case 9:
                ((DeviceSettingsActivity)this.target).showNoInternet();
                break;
            case 10:
                ((DeviceSettingsActivity)this.target).showError();
                break;
            default:
                ((DeviceSettingsActivity)this.target).showError();
                break;
        }
    }
}
