package app.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog on the button it is attached to.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    /** It keeps no state, so one instance serves every dialog. */
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
