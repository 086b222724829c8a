/*
 * Rewires two buttons of the device settings dialog once it is shown.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.listeners.DialogClickListener;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsShowListener implements DialogInterface.OnShowListener
{
    final public DeviceSettingsActivity activity;
    final public androidx.appcompat.app.AlertDialog dialog;

    public DeviceSettingsShowListener(final DeviceSettingsActivity activity, final androidx.appcompat.app.AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The buttons exist only after show. A listener set on a button view replaces the dialog's own
     * handler, so these buttons no longer close the dialog by default. The positive button is left
     * as built, and the dialog field is used rather than the parameter.
     */
    @Override public final void onShow(final DialogInterface dialog)
    {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new SettingsClickListener3(activity, 0));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogClickListener(8, this.dialog));
    }
}
