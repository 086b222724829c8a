/*
 * Runs when the user presses the positive button. It hands the fragment's currentValue, as
 * SeekBarListener last wrote it, to the ValueListener. With no listener set, the click only closes
 * the dialog, as AlertDialog buttons do.
 */
package device.ui;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    public final SeekBarDialogFragment dialog;

    public ConfirmClickListener(SeekBarDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        // currentValue is read at click time, not at build time, so the last seekbar position
        // wins.
        ValueListener listener = this.dialog.listener;
        if (listener != null)
            listener.onValueSelected(this.dialog.currentValue);
    }
}
