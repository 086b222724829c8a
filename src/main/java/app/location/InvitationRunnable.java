/*
 * Runnable on one invitation, chosen by action code. Action 0 only forwards the invitation to the
 * main thread through TaskRunnable2 action 10. Any other code cancels the invitation through the
 * invitation manager and then starts a thread running TaskRunner action 9 with the invitation's
 * location uid. A JSON error or an unknown error skips that thread and asks the presenter to
 * refresh.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONException;

import app.background.TaskRunnable2;
import app.background.TaskRunner;

public final class InvitationRunnable implements Runnable {

    public final int action;

    public final LocationMainPresenter presenter;

    public final Invitation invitation;

    public InvitationRunnable(LocationMainPresenter locationMainPresenter, Invitation invitation, int action) {
        this.action = action;
        this.presenter = locationMainPresenter;
        this.invitation = invitation;
    }

    @Override
    public final void run() {
        Invitation invitation = this.invitation;
        LocationMainPresenter locationMainPresenter = this.presenter;
        switch (this.action) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new TaskRunnable2(10, locationMainPresenter, invitation));
                return;
            default:
                boolean transferLocation = invitation.transferLocation;
                try {
                    if (transferLocation) {
                        // The presenter's view serves as the Context that the invitation manager
                        // singleton is obtained with.
                        InvitationManager.getInstance((Context) locationMainPresenter.view).cancel(invitation.uid);
                    } else {
                        InvitationManager.getInstance((Context) locationMainPresenter.view).cancel(invitation.uid);
                    }
                    // Reached only when cancel returned without throwing. The task gets the
                    // location uid, not the invitation uid.
                    new Thread(new TaskRunner(9, locationMainPresenter, invitation.locUid)).start();
                    return;
                } catch (JSONException | InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    locationMainPresenter.postRefresh();
                    return;
                }
        }
    }
}
