/*
 * Handles a dialog button for DeviceSettingsActivity. actionId 0 shows a ConnectingDialogFragment
 * and starts DeviceActionTask2 with code 3 on a new thread, and any other id hides the soft
 * keyboard.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

import device.ui.ConnectingDialogFragment;

public final class DeviceDialogClickListener2 implements DialogInterface.OnClickListener {
    public final int actionId;
    public final DeviceSettingsActivity activity;

    public DeviceDialogClickListener2(DeviceSettingsActivity deviceSettingsActivity, int actionId) {
        this.actionId = actionId;
        this.activity = deviceSettingsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int actionId = this.actionId;
        DeviceSettingsActivity deviceSettingsActivity = this.activity;
        switch (actionId) {
            case 0: {
                int requestCode = DeviceSettingsActivity.DEFAULT_VALUE;
                // This dialog is not stored in the activity's loadingDialog field, so code that
                // dismisses that field does not reach it.
                ConnectingDialogFragment connectingDialogFragment = new ConnectingDialogFragment();
                connectingDialogFragment.prepare();
                connectingDialogFragment.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                new Thread(new DeviceActionTask2(devicePresenter, 3)).start();
                return;
            }
            default: {
                int requestCode = DeviceSettingsActivity.DEFAULT_VALUE;
                // The service is looked up by its string name, and the cast relies on that name
                // returning an InputMethodManager.
                InputMethodManager inputMethodManager = (InputMethodManager) deviceSettingsActivity.getSystemService("input_method");
                View currentFocus = deviceSettingsActivity.getCurrentFocus();
                // Without a focused view, a fresh one supplies the window token
                inputMethodManager.hideSoftInputFromWindow((currentFocus != null ? currentFocus : new View(deviceSettingsActivity)).getWindowToken(), 0);
                return;
            }
        }
    }
}
