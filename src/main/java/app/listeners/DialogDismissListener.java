/*
 * Dialog button listener that dismisses the dialog for every action code except 3, where the click
 * leaves the dialog untouched.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int action;

    public DialogDismissListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 1:
                dialog.dismiss();
                break;
            // Code 3 is the only case that skips dismiss; every other code, including unlisted
            // ones through default, dismisses.
            case 3:
                break;
            case 4:
                dialog.dismiss();
                break;
            case 5:
                dialog.dismiss();
                break;
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
