/*
 * On click, dismisses the dialog for codes 1, 2, 5 and any unlisted code, while codes 3 and 4
 * leave the dialog untouched.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int code;

    public DialogClickListener3(int code) {
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    switch (this.code) {
        case 1:
            dialog.dismiss();
            break;
        case 2:
            dialog.dismiss();
            break;
        case 3:
            break;
        case 4:
            break;
        case 5:
            dialog.dismiss();
            break;
        default:
            dialog.dismiss();
            break;
    }
    }
}
