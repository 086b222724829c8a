/*
 * Sets the settings presenter's stopped flag when a dialog is dismissed. The stored actionId
 * changes nothing about the result.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsDismissListener implements DialogInterface.OnDismissListener {

    public final int actionId;

    public final DeviceSettingsActivity activity;

    public DeviceSettingsDismissListener(final DeviceSettingsActivity activity, final int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final int n = this.actionId;
        final DeviceSettingsActivity activity = this.activity;
        switch (n) {
            default: {
                // With no break, the default case falls into case 0 and sets the same flag again,
                // so every actionId ends with stopped set to true.
                activity.presenter.stopped = true;
            }
            case 0: {
                activity.presenter.stopped = true;
            }
        }
    }
}
