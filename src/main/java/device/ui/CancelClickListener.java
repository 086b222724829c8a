package device.ui;

import android.content.DialogInterface;

/**
 * Cancels rather than dismisses, so the dialog's cancel listener runs.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener
{
    /** It keeps no state, so one instance serves every dialog. */
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.cancel();
    }
}
