/*
 * Wires click listeners onto a settings dialog's buttons once it is shown, since AlertDialog
 * creates its buttons only then. Mode 0 sets the neutral and negative buttons; any other mode sets
 * the positive, negative and neutral buttons.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.listeners.DialogClickListener;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener
{
    private final int mode;
    private final DeviceSettingsActivity activity;
    /**
     * The dialog whose buttons are wired; onShow uses this one, not its own argument.
     */
    private final androidx.appcompat.app.AlertDialog dialog;

    public DialogShowListener(DeviceSettingsActivity activity, androidx.appcompat.app.AlertDialog dialog, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        switch (mode)
        {
            case 0:
            {
                // A listener set on the button itself replaces the dialog's default click
                // handling, so the dialog stays open unless the listener closes it.
                this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new SettingsClickListener3(activity, 0));
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SettingsClickListener3(activity, 1));
            }
            break;
            default:
            {
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SettingsClickListener3(activity, 2));
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogClickListener(9, activity));
                this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new app.listeners.DialogClickListener(8, this.dialog));
            }
            break;
        }
    }
}
