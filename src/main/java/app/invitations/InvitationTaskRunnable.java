/*
 * Carries out one of two invitation jobs for an InvitationSession, which supplies the activity,
 * invitation, location and helper that both paths read. Work that touches the screen after the job
 * is posted to a Handler on the main looper, so run can be called from a background thread. Saving
 * ends the activity with RESULT_OK on success or posts a generic error toast. Removing the public
 * link rebinds the creation screen on success and only logs failures.
 */
package app.invitations;

import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationLinkManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;

public final class InvitationTaskRunnable implements Runnable {
    public final int kind;
    public final InvitationSession owner;

    public InvitationTaskRunnable(InvitationSession invitationSession, int kind) {
        this.kind = kind;
        this.owner = invitationSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        InvitationSession invitationSession = this.owner;
        // kind 0 saves the invitation, any other kind removes its public link
        switch (this.kind) {
            case 0:
                InvitationActivity invitationActivity = invitationSession.activity;
                try {
                    invitationSession.presenterHelper.getClass();
                    // The activity doubles as the context for the InvitationManager singleton;
                    // setResult and finish run only if update throws none of the caught
                    // exceptions.
                    InvitationManager.getInstance((ZalnovelActivity) invitationActivity).update(invitationSession.invitation);
                    ((ZalnovelActivity) invitationActivity).setResult(Activity.RESULT_OK);
                    ((ZalnovelActivity) invitationActivity).finish();
                    return;
                } catch (InvitationManager.UnknownErrorException | InvitationManager.InvitationNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new GenericErrorToastRunnable(invitationActivity, 1));
                    return;
                }
            default:
                invitationSession.getClass();
                try {
                    invitationSession.presenterHelper.deleteInvitationLink((Context) invitationSession.activity, invitationSession.invitation.uid, invitationSession.invitation.locUid);
                    // Cleared only after deleteInvitationLink returns, so on any caught exception
                    // the local publicUrl still holds the old link and the screen is not rebound.
                    invitationSession.invitation.publicUrl = null;
                    new Handler(Looper.getMainLooper()).post(() -> ((InvitationCreationActivity) invitationSession.activity)
                            .bindInvitation(invitationSession.invitation, invitationSession.location.invitationSettings));
                    return;
                } catch (LocationManager.LocationNotExistException e2) {
                    e2.printStackTrace();
                    return;
                } catch (InvitationLinkManager.InvitationLinkNotExistsException e3) {
                    e3.printStackTrace();
                    return;
                } catch (InvitationManager.InvitationNotExistsException e4) {
                    e4.printStackTrace();
                    return;
                } catch (InvitationLinkManager.UnknownErrorException e5) {
                    e5.printStackTrace();
                    return;
                }
        }
    }
}
