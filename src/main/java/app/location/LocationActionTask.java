/*
 * Runnable that acts on the main location screen: type 0 shows the already-have-an-invitation
 * error dialog, and every other type tells the activity that a card changed. The host must be a
 * LocationMainActivity, and because one branch builds a dialog, it needs to run on the main
 * thread.
 */
package app.location;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;

import app.utilities.AppUtils;

public final class LocationActionTask implements Runnable {
    public final int type;
    public final LocationMainHost target;

    public LocationActionTask(LocationMainHost host, int type) {
        this.type = type;
        this.target = host;
    }

    @Override
    public final void run() {
        LocationMainHost target = this.target;
        switch (this.type) {
            case 0: {
                // shows the "already have an invitation" error dialog
                LocationMainActivity activity = (LocationMainActivity) target;
                String msg = activity.getString(R.string.error_530_you_already_have_an_invitation);
                // The OK button listener is the shared AppUtils.delayedExecutor object.
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(activity.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                return;
            }
            default: {
                ((LocationMainActivity) target).notifyCardChanged();
                return;
            }
        }
    }
}
