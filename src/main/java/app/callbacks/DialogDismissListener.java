package app.callbacks;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on click for modes 1, 3, 5, 7 and 8; with any other mode the click does
 * nothing here.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener
{
    private final int mode;

    public DialogDismissListener(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                dialog.dismiss();
                break;
        }
    }
}
