/*
 * Maps an integer outcome code to a reaction on a DeviceSettingsActivity when run. Codes 0, 7, 11,
 * 15 and any unlisted code show success; 1 to 4, 6, 10, 13 and 16 show an error; 5 and 12 show the
 * no-internet state; 14 only hides loading. Codes 8 and 9 first dismiss the loading dialog if it
 * is showing, then 8 shows an alert and refreshes the device, while 9 ends the activity with
 * result 91.
 */
package app.callbacks;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsTask2 implements Runnable {

    final public int kind;
    final public ConnectionTarget activity;

    public DeviceSettingsTask2(ConnectionTarget activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((DeviceSettingsActivity)activity).showSuccess();
                break;
            case 1:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 2:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 3:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 4:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 5:
                ((DeviceSettingsActivity)activity).showNoInternet();
                break;
            case 6:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 7:
                ((DeviceSettingsActivity)activity).showSuccess();
                break;
            case 8:
                // Checking for null and for a showing dialog lets code 8 proceed even when no
                // loading dialog is open.
                if (((DeviceSettingsActivity)activity).loadingDialog != null
                        && ((DeviceSettingsActivity)activity).loadingDialog.isDialogShowing())
                {
                    ((DeviceSettingsActivity)activity).loadingDialog.dismiss();
                }
                // The alert's only button uses DismissDialogListener with code 2. updateDevice
                // runs right after show() without waiting for the user, passing the presenter's
                // current device.
                new AlertDialog.Builder(((DeviceSettingsActivity)activity))
                        .setMessage(R.string.error_596_remote_without_brain)
                        .setPositiveButton(android.R.string.yes, new DismissDialogListener(2))
                        .show();
                ((DeviceSettingsActivity)activity).updateDevice(((DeviceSettingsActivity)activity).presenter.device);
                break;
            case 9:
                // Same dismissal as code 8; result 91 is set before finish() so the launching
                // activity receives it.
                if (((DeviceSettingsActivity)activity).loadingDialog != null
                        && ((DeviceSettingsActivity)activity).loadingDialog.isDialogShowing())
                {
                    ((DeviceSettingsActivity)activity).loadingDialog.dismiss();
                }
                ((DeviceSettingsActivity)activity).setResult(91);
                ((DeviceSettingsActivity)activity).finish();
                break;
            case 10:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 11:
                ((DeviceSettingsActivity)activity).showSuccess();
                break;
            case 12:
                ((DeviceSettingsActivity)activity).showNoInternet();
                break;
            case 13:
                ((DeviceSettingsActivity)activity).showError();
                break;
            case 14:
                ((DeviceSettingsActivity)activity).hideLoading();
                break;
            case 15:
                ((DeviceSettingsActivity)activity).showSuccess();
                break;
            case 16:
                ((DeviceSettingsActivity)activity).showError();
                break;
            default:
                ((DeviceSettingsActivity)activity).showSuccess();
                break;
        }
    }
}
