/*
 * Maps a result code to one of four feedback calls on a DeviceSettingsActivity: showError for 0,
 * 1, 3, 6, 9, 10, 12 and 14; showNoInternet for 2, 8 and 13; showDeviceNotFound for 11;
 * showSuccess for 4, 5, 7 and any other code.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsRunnable2 implements Runnable {
    public final int action;
    public final ConnectionTarget activity;
    /**
     * The target must be a DeviceSettingsActivity, as every branch casts to it.
     */
    public DeviceSettingsRunnable2(ConnectionTarget activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Several codes share one call, so the code says which caller posted it, not which message
        // appears.
        switch (this.action) {
            case 0:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 1:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 2:
                ((DeviceSettingsActivity) this.activity).showNoInternet();
                break;
            case 3:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 4:
                ((DeviceSettingsActivity) this.activity).showSuccess();
                break;
            case 5:
                ((DeviceSettingsActivity) this.activity).showSuccess();
                break;
            case 6:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 7:
                ((DeviceSettingsActivity) this.activity).showSuccess();
                break;
            case 8:
                ((DeviceSettingsActivity) this.activity).showNoInternet();
                break;
            case 9:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 10:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 11:
                ((DeviceSettingsActivity) this.activity).showDeviceNotFound();
                break;
            case 12:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            case 13:
                ((DeviceSettingsActivity) this.activity).showNoInternet();
                break;
            case 14:
                ((DeviceSettingsActivity) this.activity).showError();
                break;
            // Negative codes and codes above 14 also land here and report success.
            default:
                ((DeviceSettingsActivity) this.activity).showSuccess();
                break;
        }
    }
}
