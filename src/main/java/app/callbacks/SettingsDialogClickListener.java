/*
 * Handles a dialog button click on the device settings screen in one of two ways, fixed at
 * construction. Action 0 hides the soft keyboard, and any other action opens ScanDeviceActivity
 * with the presenter's device attached and waits for its result.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DeviceSettingsActivity activity;

    public SettingsDialogClickListener(DeviceSettingsActivity deviceSettingsActivity, int i) {
        this.action = i;
        this.activity = deviceSettingsActivity;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        DeviceSettingsActivity deviceSettingsActivity = this.activity;
        switch (i2) {
            case 0:
                // hide the soft keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) deviceSettingsActivity.getSystemService("input_method");
                // When nothing has focus, a new View is used in its place, so getWindowToken is
                // never called on null; that view is not attached to any window.
                View currentFocus = deviceSettingsActivity.getCurrentFocus();
                inputMethodManager.hideSoftInputFromWindow((currentFocus == null ? new View(deviceSettingsActivity) : currentFocus)
                        .getWindowToken(), 0);
                return;
            default:
                Device device = deviceSettingsActivity.presenter.device;
                Intent intent = new Intent(deviceSettingsActivity, ScanDeviceActivity.class);
                // The device is sent under the "device_info" key, and the scan result comes back
                // to the activity's onActivityResult with request code 11.
                intent.putExtra("device_info", device);
                deviceSettingsActivity.startActivityForResult(intent, 11);
                return;
        }
    }
}
