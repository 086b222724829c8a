/*
 * Runnable with two jobs chosen by the action code. Action 0 fetches the invitation named in the
 * location's user settings. It blocks its thread until the request answers, so it belongs on a
 * worker thread, and if an invitation arrives it posts it to the main thread for the updater. Any
 * other code is posted to the main thread after a location was removed. It closes the progress
 * dialog if one is showing and finishes the settings screen with result code 90.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Invitation;

import app.background.TaskRunnable;
import app.callbacks.ResponseCallbackHandler;
import device.ui.ConnectingDialogFragment;

public final class InvitationInfoTask implements Runnable {

    public final int action;

    public final LocationUpdater updater;

    public InvitationInfoTask(LocationUpdater updater, int action) {
        this.action = action;
        this.updater = updater;
    }

    @Override
    public final void run() {
        LocationUpdater updater = this.updater;
        switch (this.action) {
            case 0:
                LocationApi helper = updater.helper;
                Context context = (Context) updater.callback;
                String invitationUid = updater.location.userSettings.invitationUid;
                helper.getClass();
                Invitation[] result = new Invitation[1];
                // The URL joins the api_url resource with the invitation info path, and the
                // invitation uid takes the place of %1$s; a null uid turns into the text null.
                String url = String.format(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(), "/api/1.0/invitation/info?uid=%1$s"), invitationUid);
                // Both listeners get the same one-element array, so whichever one fires writes the
                // answer where the waiting code reads it.
                AuthJsonRequest request = new AuthJsonRequest(url, new ResponseCallbackHandler(helper, result), new ResponseCallback(0, result), context);
                Invitation invitation;
                // The request listeners fill result[0] and notify on this same array; an interrupt
                // or error leaves it null. The request is enqueued while holding the lock, so the
                // notify cannot come first.
                synchronized (result) {
                    ZalnovelAPP.instance.enqueue(request);
                    try {
                        result.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    invitation = result[0];
                }
                if (invitation != null) {
                    // TaskRunnable action 7 hands the invitation to the updater on the main
                    // thread. A null result posts nothing, and the screen stays as it was.
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(7, updater, invitation));
                    return;
                }
                return;
            default:
                LocationSettingsActivity activity = (LocationSettingsActivity) updater.callback;
                ConnectingDialogFragment connectingDialogFragment = activity.progressDialog;
                // The dialog may be missing or already closed, so both cases are checked before
                // dismiss.
                if (connectingDialogFragment != null && connectingDialogFragment.isDialogShowing()) {
                    activity.progressDialog.dismiss();
                }
                // setResult is called before finish, so the caller receives code 90 when the
                // screen closes.
                activity.setResult(90);
                activity.finish();
                return;
        }
    }
}
