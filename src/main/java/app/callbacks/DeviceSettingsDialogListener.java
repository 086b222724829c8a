/*
 * Handles clicks on two dialogs of the device settings screen, chosen by action: 0 hides the soft
 * keyboard, and any other value starts a reset. The reset branch dismisses the dialog and shows a
 * loading fragment with the resetting_brain text. It stores that fragment in the activity's
 * loadingDialog field, so it stays reachable from the activity. The work itself goes to a
 * BackgroundTask on a new thread, so the click handler returns at once.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

import app.tasks.BackgroundTask;
import device.ui.ConnectingDialogFragment;

public final class DeviceSettingsDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final DeviceSettingsActivity activity;

    public DeviceSettingsDialogListener(DeviceSettingsActivity deviceSettingsActivity, int action) {
        this.action = action;
        this.activity = deviceSettingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                int defaultIndex = DeviceSettingsActivity.DEFAULT_VALUE;
                DeviceSettingsActivity deviceSettingsActivity = this.activity;
                View currentFocus = deviceSettingsActivity.getCurrentFocus();
                ((InputMethodManager) deviceSettingsActivity.getSystemService("input_method")).hideSoftInputFromWindow((currentFocus == null ? new View(deviceSettingsActivity) : currentFocus).getWindowToken(), 0);
                return;
            default:
                int resetDefaultIndex = DeviceSettingsActivity.DEFAULT_VALUE;
                DeviceSettingsActivity deviceSettingsActivity2 = this.activity;
                deviceSettingsActivity2.getClass();
                dialogInterface.dismiss();
                ConnectingDialogFragment loadingDialog = new ConnectingDialogFragment(deviceSettingsActivity2.getString(R.string.resetting_brain));
                deviceSettingsActivity2.loadingDialog = loadingDialog;
                // The dialog is prepared before show adds it under the tag "Loading".
                loadingDialog.prepare();
                deviceSettingsActivity2.loadingDialog.show(deviceSettingsActivity2.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = deviceSettingsActivity2.presenter;
                GPIOrderManager.SecurityMode securityMode = GPIOrderManager.SecurityMode.DISABLED;
                presenter.getClass();
                // BackgroundTask action 5 receives the presenter and SecurityMode.DISABLED and
                // runs on a plain thread, not the main one.
                new Thread(new BackgroundTask(5, presenter, securityMode)).start();
                return;
        }
    }
}
