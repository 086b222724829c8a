/*
 * Handles a dialog button on the device settings screen, with kind selecting the action. Kind 0
 * turns off the device timer through the presenter, kind 1 hides the soft keyboard, and any other
 * kind opens the device scan screen.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceSettingsDialogListener2 implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity activity;
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        DeviceSettingsActivity context = this.activity;
        switch (kind) {
            case 0:
                // "Disable" of the device timer dialog: a timer of 0 turns it off
                // (DevicePresenter.disableTimer checks the device supports that first).
                DevicePresenter presenter = context.presenter;
                presenter.disableTimer(0);
                break;
            case 1:
                int i = DeviceSettingsActivity.DEFAULT_VALUE;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = context.getCurrentFocus();
                // With nothing focused, a new View supplies the token so hideSoftInputFromWindow
                // is still called; a View not attached to a window returns a null token.
                if (v == null) {
                    v = new View(context);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
                break;
            default:
                Device device2 = context.presenter.device;
                Intent intent = new Intent(context, ScanDeviceActivity.class);
                intent.putExtra("device_info", device2);
                // The scan screen gets the presenter's device under device_info and returns with
                // request code 16.
                context.startActivityForResult(intent, 16);
        }
    }

    public DeviceSettingsDialogListener2(DeviceSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
