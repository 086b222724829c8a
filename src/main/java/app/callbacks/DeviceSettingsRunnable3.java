/*
 * Applies the outcome of device settings work to a DeviceSettingsActivity, which the target must
 * be. Mode 0 shows no internet; 1, 6 and 7 show success; 4, 10 and 11 call refreshDevice(false); 8
 * reports a disconnect; and 2, 3, 5 and every other mode, 9 included, show an error.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsRunnable3 implements Runnable {
    public final int mode;

    /**
     * Declared as ConnectionTarget, but every branch casts it to DeviceSettingsActivity.
     */
    public final ConnectionTarget target;

    public DeviceSettingsRunnable3(ConnectionTarget target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((DeviceSettingsActivity) this.target).showNoInternet();
                return;
            case 1:
                ((DeviceSettingsActivity) this.target).showSuccess();
                return;
            case 2:
                ((DeviceSettingsActivity) this.target).showError();
                return;
            case 3:
                ((DeviceSettingsActivity) this.target).showError();
                return;
            case 4:
                ((DeviceSettingsActivity) this.target).refreshDevice(false);
                return;
            case 5:
                ((DeviceSettingsActivity) this.target).showError();
                return;
            case 6:
                ((DeviceSettingsActivity) this.target).showSuccess();
                return;
            case 7:
                ((DeviceSettingsActivity) this.target).showSuccess();
                return;
            case 8: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) this.target;
                // The loading dialog must already have been assigned. It is dismissed only if it
                // is still showing, and the disconnected toast appears either way.
                if (activity.loadingDialog.isDialogShowing()) {
                    activity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, R.string.disconnected, Toast.LENGTH_SHORT).show();
                return;
            }
            case 10:
                ((DeviceSettingsActivity) this.target).refreshDevice(false);
                return;
            case 11:
                ((DeviceSettingsActivity) this.target).refreshDevice(false);
                return;
            default:
                ((DeviceSettingsActivity) this.target).showError();
                return;
        }
    }
}
