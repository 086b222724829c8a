/*
 * Dismisses an AppCompat AlertDialog. Code 0 checks for a null dialog first, while any other code
 * calls dismiss directly and throws NullPointerException when the dialog is null.
 */
package app.location;

public final class DialogDismissRunnable implements Runnable {

    public final int code;

    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogDismissRunnable(int code, androidx.appcompat.app.AlertDialog dialog) {
        this.code = code;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

}
