package app.ui;

import android.content.DialogInterface;

/**
 * A click listener with no action; AlertDialog buttons dismiss their dialog by themselves, so this
 * just gives the button something to call.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
