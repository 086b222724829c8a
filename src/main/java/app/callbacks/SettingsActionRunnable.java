/*
 * Turns an action code into feedback on a DeviceSettingsActivity. Codes 0, 5, 6 and 13 show the
 * no-internet state; codes 3, 4, 9, 11 and 12 show an error; codes 1, 7, 10 and 14 and every
 * unlisted code, including 8, show success. Code 2 closes the loading dialog if it is showing and
 * shows a toast saying the devices differ in type.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SettingsActionRunnable implements Runnable {

    /**
     * Declared as ConnectionTarget but cast to DeviceSettingsActivity in every case, so any other
     * implementation throws ClassCastException when run.
     */
    public final ConnectionTarget target;
    public final int action;

    public SettingsActionRunnable(ConnectionTarget target_, int action_) {
        this.action = action_;
        this.target = target_;
    }

    @Override
    public void run() {

        switch (action) {

            case(0): {
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            }

            case(1): {
                ((DeviceSettingsActivity) target).showSuccess();
                break;
            }

            case(2): {
                final DeviceSettingsActivity activity = (DeviceSettingsActivity) target;
                // loadingDialog must already be assigned, as ResetBrainDialogListener does. The
                // isDialogShowing check keeps dismiss from being called on a dialog that is not
                // shown.
                if (activity.loadingDialog.isDialogShowing()) {
                    activity.loadingDialog.dismiss();
                }
                // Toast.makeText needs a thread with a Looper, so this runnable must run on such a
                // thread, normally the main thread.
                Toast.makeText(activity, R.string.error_667_devices_dont_have_same_type, Toast.LENGTH_SHORT).show();
                break;
            }

            case(3): {
                ((DeviceSettingsActivity) target).showError();
                break;
            }

            case(4): {
                ((DeviceSettingsActivity) target).showError();
                break;
            }

            case(5): {
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            }

            case(6): {
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            }

            case(7): {
                ((DeviceSettingsActivity) target).showSuccess();
                break;
            }

            case(9): {
                ((DeviceSettingsActivity) target).showError();
                break;
            }

            case(10): {
                ((DeviceSettingsActivity) target).showSuccess();
                break;
            }

            case(11): {
                ((DeviceSettingsActivity) target).showError();
                break;
            }

            case(12): {
                ((DeviceSettingsActivity) target).showError();
                break;
            }

            case(13): {
                ((DeviceSettingsActivity) target).showNoInternet();
                break;
            }

            case(14): {
                ((DeviceSettingsActivity) target).showSuccess();
                break;
            }

            default: {
                ((DeviceSettingsActivity) target).showSuccess();
                break;
            }
        }

    }
}
