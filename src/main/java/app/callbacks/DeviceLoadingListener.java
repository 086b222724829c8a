/*
 * Value listener for DeviceSettingsActivity. When a lock power position is picked it shows a fresh
 * connecting dialog tagged "Loading", stores it in the activity's loadingDialog field, then asks
 * the presenter to apply that power, so the dialog is up before the work starts. Cancelling does
 * nothing.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

import device.ui.ConnectingDialogFragment;
import device.ui.ValueListener;

public final class DeviceLoadingListener implements ValueListener {
    public final DeviceSettingsActivity activity;

    public DeviceLoadingListener(final DeviceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueSelected(final int position) {
        this.activity.loadingDialog = new ConnectingDialogFragment();
        this.activity.loadingDialog.prepare();
        this.activity.loadingDialog.show(this.activity.getSupportFragmentManager(),
                "Loading"
        );
        this.activity.presenter.setLockPower(position);
    }

    @Override
    public final void onCancelled() {

    }
}
