/*
 * Handles the server's answer to an invitation request from the new-user landing screen. A success
 * with status 0 goes on to fetch the invitation's location, which InvitationAcceptCallback then
 * presents. Each known error code gets its own message, other codes get the unknown error, and
 * exceptions post a landing task. The navigator's activity must be a NewUserLandingActivity and a
 * Context.
 */
package account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import api.ResultHandler;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

public final class UserLandingCallback extends ResultHandler {

    public final LocationNavigator navigator;

    public UserLandingCallback(LocationNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onError(int errorCode, String error) {
        LocationNavigator navigator = UserLandingCallback.this.navigator;
        NewUserLandingActivity activity = (NewUserLandingActivity) navigator.activity;
        // Codes 590 to 593 each show an OK dialog with its own message; 530 uses the activity's
        // invitation-exists error, and any other code shows the unknown error.
        switch (errorCode) {
            case 530:
                activity.showInvitationExistsError();
                break;
            case 590:
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.error_590_invalid_card))
                        .setPositiveButton(activity.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                break;
            case 591:
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.error_591_used_card))
                        .setPositiveButton(activity.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                break;
            case 592:
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.error_592_card_incompatible_with_group))
                        .setPositiveButton(activity.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                break;
            case 593:
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.error_589_invalid_invitation_group))
                        .setPositiveButton(activity.getString(android.R.string.ok), AppUtils.delayedExecutor).show();
                break;
            default:
                activity.showUnknownError();
                break;
        }

    }

    @Override
    public void onSuccess(Object result) {
        // The result is a Pair of an Integer status and the Invitation. Any non-zero status ends
        // here with nothing shown.
        Pair pair = (Pair) result;
        int statusCode = (Integer) pair.first;
        Invitation invitation = (Invitation) pair.second;

        if (statusCode == 0) {
            // The location is fetched asynchronously, so the accept dialog appears only after that
            // call reports back.
            Location.getLocationFromAPIAsync(
                    (Context) navigator.activity, invitation.locUid,
                    new InvitationAcceptCallback(UserLandingCallback.this, invitation)
            );
        }
    }

    @Override
    public void onException(Object arg) {
        // The landing task, built with code 1, is posted to the main looper so it runs on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(new LandingTask(navigator.activity, 1));
    }

}
