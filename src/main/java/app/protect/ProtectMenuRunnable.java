/*
 * Runs one of two UI actions on a ProtectMenuActivity: action 0 shows the updated toast, and any
 * other value hides the loading dialog and shows an unknown-error alert.
 */
package app.protect;

import android.app.AlertDialog;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;

public final class ProtectMenuRunnable implements Runnable {

    public final int action;
    public final ProtectView target;

    public ProtectMenuRunnable(ProtectView target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        final ProtectView target = this.target;
        switch (this.action) {
            case 0:
                ((ProtectMenuActivity) target).showUpdatedToast();
                return;
            // Every non-zero action ends up here, not just one error code. The alert's accept
            // button uses AppUtils.delayedExecutor as its click listener.
            default:
                ProtectMenuActivity activity = (ProtectMenuActivity) target;
                activity.hideLoadingDialog();
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.unknown_error)).setPositiveButton(activity.getString(R.string.accept), AppUtils.delayedExecutor).create().show();
                return;
        }
    }
}
