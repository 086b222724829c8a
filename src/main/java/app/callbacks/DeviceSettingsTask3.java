/*
 * Shows the result of a device settings action on the DeviceSettingsActivity held as target, with
 * index picking the outcome. Indexes 0, 2, 4, 6 and 9 show success, and 1, 3, 5 and 10 show no
 * internet. Index 7 closes the loading dialog and toasts connected, 8 reports the device not
 * found, and any other value falls to success. The target must be a DeviceSettingsActivity, or
 * every case fails on the cast.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsTask3 implements Runnable {

    public final int index;
    public final ConnectionTarget target;

    public DeviceSettingsTask3(ConnectionTarget target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void run() {
        final int index = this.index;

        final ConnectionTarget target = this.target;
        switch (index)
        {
            case 0:
            {

                ((DeviceSettingsActivity)target).showSuccess();
                return;
            }
            case 1:
            {
                ((DeviceSettingsActivity)target).showNoInternet();
                return;
            }

            case 2:
            {

                ((DeviceSettingsActivity)target).showSuccess();
                return;
            }

            case 3:
            {

                ((DeviceSettingsActivity)target).showNoInternet();
                return;
            }

            case 4:
            {

                ((DeviceSettingsActivity)target).showSuccess();
                return;
            }

            case 5:
            {

                ((DeviceSettingsActivity)target).showNoInternet();
                return;
            }

            case 6:
            {

                ((DeviceSettingsActivity)target).showSuccess();
                return;
            }

            case 7:
            {
                final DeviceSettingsActivity activity2 = (DeviceSettingsActivity) target;
                // Assumes loadingDialog was set, as DeviceDialogClickListener does before starting
                // its background work. The dialog is dismissed only while showing, but the
                // connected toast appears either way.
                if (activity2.loadingDialog.isDialogShowing()) {
                    activity2.loadingDialog.dismiss();
                }

                Toast.makeText(activity2, R.string.connected, Toast.LENGTH_SHORT).show();
                return;
            }

            case 8:
            {
                ((DeviceSettingsActivity)target).showDeviceNotFound();
                return;
            }

            case 9:
            {

                ((DeviceSettingsActivity)target).showSuccess();
                return;
            }

            case 10:
            {
                ((DeviceSettingsActivity)target).showNoInternet();
                return;
            }

            // Indexes outside 0 to 10, such as 11, show success.
            default:
            {

                ((DeviceSettingsActivity)target).showSuccess();
            }
        }
    }
}
