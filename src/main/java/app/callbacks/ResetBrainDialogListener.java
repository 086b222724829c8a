/*
 * Handles a confirmation dialog's button by dismissing the dialog, putting a fresh loading dialog
 * on the activity, and starting a brain reset on a new thread. The loading dialog is created,
 * prepared, shown and assigned to activity.loadingDialog before the thread starts.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

import app.tasks.BackgroundTask;
import device.ui.ConnectingDialogFragment;

public final class ResetBrainDialogListener
implements DialogInterface.OnClickListener {

    public final DeviceSettingsActivity activity;
    public final int action;

    public ResetBrainDialogListener(DeviceSettingsActivity activity_, int action_) {
        this.action = action_;
        this.activity = activity_;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // Action 0 runs a soft reset through BackgroundTask. Any other value reboots the brain
        // (ConnectRunnable, default case). Both first show the loading dialog.
        switch (action) {

            case (0): {
                dialog.dismiss();
                activity.loadingDialog = new ConnectingDialogFragment(
                        activity.getString(R.string.resetting_brain)
                );
                activity.loadingDialog.prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = activity.presenter;
                final GPIOrderManager.SecurityMode mode = GPIOrderManager.SecurityMode.SOFT;
                // The reset runs off the calling thread; BackgroundTask gets code 5, the presenter
                // and the SOFT security mode.
                new Thread(new BackgroundTask(5, presenter, mode)).start();
                break;
            }

            default: {
                dialog.dismiss();
                activity.loadingDialog = new ConnectingDialogFragment(
                        activity.getString(R.string.resetting_brain)
                );
                activity.loadingDialog.prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = activity.presenter;
                // The reboot path uses ConnectRunnable with code 4 and, unlike case 0, ends the
                // switch without a break because it is the last case.
                new Thread(new ConnectRunnable(presenter, 4)).start();
            }
        }
    }
}
