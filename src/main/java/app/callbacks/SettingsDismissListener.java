/*
 * Sets the settings presenter's stopped flag to true when the dialog it is attached to is
 * dismissed; nothing here ever clears it again.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    public final DeviceSettingsActivity settingsActivity;

    public SettingsDismissListener(DeviceSettingsActivity deviceSettingsActivity) {
        this.settingsActivity = deviceSettingsActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        settingsActivity.presenter.stopped = true;
    }
}
