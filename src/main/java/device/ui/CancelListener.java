/*
 * Reports a cancelled dialog to the fragment's ValueListener through onCancelled, if one is set.
 * This includes the negative button's cancel() call, which Android routes to this listener.
 */
package device.ui;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener
{
    public final SeekBarDialogFragment dialog;

    public CancelListener(SeekBarDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // The listener is read at cancel time, so one set after the dialog was built still gets
        // the call.
        ValueListener listener = this.dialog.listener;
        if (listener != null)
            listener.onCancelled();
    }
}
