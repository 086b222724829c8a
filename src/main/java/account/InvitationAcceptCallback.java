/*
 * Handles the result of fetching the location named in an accepted invitation. On success it shows
 * a dialog naming the invitation's device. On any error it shows the landing activity's generic
 * error. The activity is reached through the parent callback's navigator, so it must be a
 * NewUserLandingActivity.
 */
package account;

import androidx.appcompat.app.AlertDialog;

import api.ResultHandler;
import app.callbacks.DialogConfirmListener2;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

public final class InvitationAcceptCallback extends ResultHandler {

    public final UserLandingCallback parent;
    public final Invitation invitation;

    public InvitationAcceptCallback(UserLandingCallback parent, Invitation invitation) {
        this.parent = parent;
        this.invitation = invitation;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is taken to be the Location fetched for the invitation's location id.
        Location location = (Location) result;
        ContextHolder holder = parent.navigator.activity;
        String name = invitation.deviceName;
        NewUserLandingActivity activity = (NewUserLandingActivity) holder;
        String message = activity.getString(R.string.invitation_accept_new_dialog, name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // The dialog cannot be cancelled, so the user must press OK, which passes the location on
        // to DialogConfirmListener2 (default case: open the new location).
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.global_ok, new DialogConfirmListener2(activity, location, 3));
        builder.show();
    }

    @Override
    public void onError(int errorCode, String error) {
        // The error code and message are ignored, so every failure ends in the same generic error.
        onException(null);
    }

    @Override
    public void onException(Object arg) {
        ((NewUserLandingActivity) parent.navigator.activity).showUnknownError();
    }

}
