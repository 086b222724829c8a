package app.invitations;

import android.content.DialogInterface;

/**
 * The OK button of a notice dialog: it closes the dialog. Kind 0 is the invalid-time notice of
 * the schedule screen, 1 the location-not-empty notice, 2 the help screen's notices.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores which button was pressed: any click closes the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
