/*
 * Handles a dialog button press on the device info screen, choosing the work by the action code
 * fixed at construction and ignoring which button was pressed. Code 0 starts a UiTask for the
 * activity's presenter with ENTRY access on a new thread. Any other code shows a loading dialog
 * first, then starts a DeviceActionRunnable for the presenter on its own thread.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.models.Device;

import app.background.UiTask;
import device.ui.ConnectingDialogFragment;

public final class DeviceInfoDialogListener implements DialogInterface.OnClickListener {
    public final int actionCode;
    public final DeviceInfoActivity activity;

    public DeviceInfoDialogListener(DeviceInfoActivity activity, int actionCode) {
        this.actionCode = actionCode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actionCode) {
            case 0 -> {
                DeviceInfoPresenter presenter = activity.presenter;
                Device.AccessType access = Device.AccessType.ENTRY;
                // The task runs on a new thread, so onClick returns to the UI thread at once.
                new Thread(new UiTask(2, presenter, access)).start();
            }
            default -> {
                // The dialog fragment is stored on the activity, so code holding the activity can
                // reach it after this listener returns.
                activity.loadingDialog = new ConnectingDialogFragment();
                activity.loadingDialog.prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                DeviceInfoPresenter presenter = activity.presenter;
                // Ends the calibration wizard's step (DeviceActionRunnable default: lock order 7,
                // then the loading dialog closes).
                new Thread(new DeviceActionRunnable(presenter, 7)).start();
            }
        }
    }
}
