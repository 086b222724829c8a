package device.ui;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so the dialog's cancel listener runs.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.cancel();
    }
}
