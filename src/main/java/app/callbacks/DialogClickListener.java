package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;

import app.devices.StandaloneAccessory;
import app.devices.StandaloneDevice;
import app.devices.SubDevice;
import app.devices.VirtualDevice;
import app.tasks.BackgroundTask;
import device.ui.ConnectingDialogFragment;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Button handler for DeviceSettingsActivity's dialogs; action picks the operation, and the button
 * index n is ignored.
 */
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
            // Any action outside 0 to 2 resets the brain on a background thread behind a loading
            // dialog.
            default: {
                final int requestCode = DeviceSettingsActivity.DEFAULT_VALUE;
                settingsActivity.getClass();
                dialogInterface.dismiss();
                (settingsActivity.loadingDialog = new ConnectingDialogFragment(settingsActivity.getString(R.string.resetting_brain))).prepare();
                // The dialog is shown under the tag "Loading"; the other branches reuse the same
                // tag.
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter = settingsActivity.presenter;
                presenter.getClass();
                new Thread(new DeviceActionRunnable3(presenter, 1)).start();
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
                // Same reset flow as the default, but with the HARD security mode.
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
                // A device whose kitUid differs from its uid and is not virtual needs a Bluetooth
                // scan first; otherwise the action runs directly.
                if (!device.kitUid.equals(device.uid)) {
                    final Device current = presenter.device;
                    if (!(current instanceof VirtualDevice)) {
                        final ConnectionTarget view = presenter.activity;
                        final Device parent = current.getParent((Context) view);
                        final Device scanned = presenter.device;
                        if (scanned instanceof SubDevice) {
                            final ComponentActivity componentActivity = (ZalnovelActivity) view;
                            final Intent intent = new Intent(componentActivity, ScanDeviceActivity.class);
                            // Sub-devices are scanned through their parent, with request code 24.
                            intent.putExtra("device_info", parent);
                            componentActivity.startActivityForResult(intent, 24);
                            return;
                        }
                        if (scanned instanceof StandaloneDevice || scanned instanceof StandaloneAccessory) {
                            final ComponentActivity componentActivity = (ZalnovelActivity) view;
                            final Intent intent = new Intent(componentActivity, ScanDeviceActivity.class);
                            intent.putExtra("device_info", presenter.device);
                            // Standalone devices and accessories scan themselves, with request
                            // code 14.
                            componentActivity.startActivityForResult(intent, 14);
                            return;
                        }
                    }
                }
                // Reached for kit roots, virtual devices, and any other non-virtual type.
                new Thread(new DeviceActionRunnable6(presenter, 6)).start();
                return;
            }
        }
    }
}
