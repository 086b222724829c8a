/*
 * Handles the buttons of the device settings screen's dialogs, where the action code picks the
 * effect. Code 0 deletes the device, code 1 hides the keyboard, code 2 resets the brain with hard
 * security, and any other code reboots the brain. Branches that contact the device dismiss the
 * dialog, keep a new connecting dialog in the activity's `loadingDialog` field, show it under the
 * tag "Loading", and then start the work on a new thread so the UI thread stays free.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;

import app.tasks.BackgroundTask;
import device.ui.ConnectingDialogFragment;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity activity;
    public final int action;

    public DialogClickListener(final DeviceSettingsActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final DeviceSettingsActivity settingsActivity = this.activity;
        switch (this.action) {
            // Any action outside 0 to 2 reboots the brain on a background thread behind a loading
            // dialog (ConnectRunnable 4, as ResetBrainDialogListener's default).
            default: {
                final int requestCode = DeviceSettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                dialogInterface.dismiss();
                (settingsActivity.loadingDialog = new ConnectingDialogFragment(settingsActivity.getString(R.string.resetting_brain))).prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = settingsActivity.presenter;
                presenter.getClass();
                new Thread(new ConnectRunnable(presenter, 4)).start();
                return;
            }
            case 2: {
                final int requestCode2 = DeviceSettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                dialogInterface.dismiss();
                (settingsActivity.loadingDialog = new ConnectingDialogFragment(settingsActivity.getString(R.string.resetting_brain))).prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = settingsActivity.presenter;
                final GPIOrderManager.SecurityMode mode = GPIOrderManager.SecurityMode.HARD;
                presenter.getClass();
                // `BackgroundTask` 5 is given the presenter and `SecurityMode.HARD` and runs on
                // its own thread.
                new Thread(new BackgroundTask(5, presenter, mode)).start();
                return;
            }
            case 1: {
                final int requestCode3 = DeviceSettingsActivity.DEFAULT_VALUE;
                final InputMethodManager inputMethodManager = (InputMethodManager) settingsActivity.getSystemService("input_method");
                final View currentFocus = settingsActivity.getCurrentFocus();
                inputMethodManager.hideSoftInputFromWindow(
                        ((currentFocus == null) ? new View(settingsActivity) : currentFocus).getWindowToken(), 0);
                return;
            }
            case 0: {
                final int requestCode4 = DeviceSettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                dialogInterface.dismiss();
                (settingsActivity.loadingDialog = new ConnectingDialogFragment()).prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = settingsActivity.presenter;
                final Device device = presenter.device;
                // A kit member (kitUid differs from its uid) is first reached over Bluetooth: a
                // device whose parent is stored is scanned through that parent (request 24), any
                // other member scans itself (request 14); both results then run the delete.
                if (device.kitUid != null && !device.kitUid.equals(device.uid)) {
                    final ConnectionTarget view = presenter.activity;
                    final Device parent = device.getParent((Context) view);
                    final ComponentActivity componentActivity = (ZalnovelActivity) view;
                    final Intent intent = new Intent(componentActivity, ScanDeviceActivity.class);
                    // The parent is scanned only when it was found and is a different device from
                    // this one.
                    if (parent != null && !device.uid.equals(parent.uid)) {
                        intent.putExtra("device_info", parent);
                        componentActivity.startActivityForResult(intent, 24);
                    } else {
                        intent.putExtra("device_info", device);
                        componentActivity.startActivityForResult(intent, 14);
                    }
                    return;
                }
                // Reached for kit roots and devices outside a kit.
                new Thread(new DeviceActionRunnable6(presenter, 6)).start();
                return;
            }
        }
    }
}
