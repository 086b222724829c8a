/*
 * Applies a device result to the settings screen for a DevicePresenter, choosing the work by mode.
 * Mode 0 refreshes the activity with the given device. Mode 1 hides loading and shows the device's
 * firmware version in a dialog. Both cast presenter.activity to DeviceSettingsActivity and touch
 * its views, so the task must run on the main thread.
 */
package app.callbacks;

import androidx.appcompat.app.AlertDialog;

import app.listeners.DialogDismissListener;
import util.HeaderUtils;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class FirmwareInfoTask implements Runnable {
    public final Device device;
    public final DevicePresenter presenter;
    public final int mode;

    public FirmwareInfoTask(DevicePresenter presenter, Device device, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.device = device;
    }

    @Override
    public final void run() {
        DevicePresenter presenter = this.presenter;
        Device device = this.device;
        switch (this.mode) {
            case 0: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) presenter.activity;
                activity.updateDevice(device);
                break;
            }
            case 1: {
                String version = device.version;
                DeviceSettingsActivity activity = (DeviceSettingsActivity) presenter.activity;
                activity.hideLoading();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The version string is joined under a fixed header line, and the positive button
                // carries only a DialogDismissListener of mode 3.
                builder.setMessage(HeaderUtils.concat("--- Firmware version ---\n", version));
                builder.setPositiveButton(android.R.string.yes, new DialogDismissListener(3));
                builder.show();
                break;
            }

        }

    }
}
