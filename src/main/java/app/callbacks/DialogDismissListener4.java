/*
 * Closes the dialog on a button click only when kind is neither 0 nor 1; for those two kinds the
 * listener itself does nothing.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DialogDismissListener4 implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener4(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
            {
                return;
            }

            case 1:
            {
                return;
            }

            default:
            {
                dialog.dismiss();
            }
        }
    }
}
