/*
 * A runnable that shows one of two errors on the new-user landing screen: type 0 shows an
 * "invitation does not exist" dialog, and any other type calls showUnknownError. The holder must
 * be a NewUserLandingActivity.
 */
package account;

import android.app.AlertDialog;
import android.content.Context;

import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.NewUserLandingActivity;

public final class LandingTask implements Runnable {
    public final int type;
    public final ContextHolder landing;

    public LandingTask(ContextHolder landing, int type) {
        this.type = type;
        this.landing = landing;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Casting the holder to the activity throws ClassCastException if another
                // ContextHolder is passed.
                Context activity = (NewUserLandingActivity) this.landing;
                activity.getClass();

                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.this_invitation_does_not_exist))
                        .setPositiveButton(activity.getString(17039370), AppUtils.delayedExecutor)
                        .show();

            }
            break;

            default:
            ((NewUserLandingActivity) this.landing).showUnknownError();
        }
    }
}
