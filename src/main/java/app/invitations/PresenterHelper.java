package app.invitations;

import android.content.Context;
import android.util.Pair;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationLinkManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Invitation;

import app.callback.ConfigResponseHandler;
import app.requests.InvitationLinkCreateRequest;
import app.requests.InvitationLinkDeleteErrorListener;
import app.requests.JsonResponseModel;
import database.MainApplication;

/**
 * The invitation requests of the invitation editor that InvitationManager does not cover as such:
 * sending an invitation again, and removing its public link. Both block until the server answers,
 * so they run off the main thread.
 */
public final class PresenterHelper {

    /**
     * Sends the invitation (invitation/request); contactUids are the contacts it is sent for.
     */
    public final void sendInvitation(ZalnovelActivity activity, Invitation invitation, String[] contactUids)
            throws InvitationManager.UnknownErrorException, InvitationManager.SubinvitationsLimitReachedException,
            InvitationManager.InvitationsLimitReachedException, InvitationManager.RoomNotExistsException,
            InvitationManager.InvitationsNotAllowedException, InvitationManager.OwnerPermissionRequiredException,
            InvitationManager.LocationNotExistsException {
        create(activity, invitation);
    }

    /**
     * Creates the invitation (invitation/request) and returns the server's answer.
     */
    public final JsonResponseModel create(ZalnovelActivity activity, Invitation invitation)
            throws InvitationManager.UnknownErrorException, InvitationManager.SubinvitationsLimitReachedException,
            InvitationManager.InvitationsLimitReachedException, InvitationManager.RoomNotExistsException,
            InvitationManager.InvitationsNotAllowedException, InvitationManager.OwnerPermissionRequiredException,
            InvitationManager.LocationNotExistsException {
        return InvitationManager.getInstance(activity.getApplicationContext()).request(invitation);
    }

    /**
     * Saves the changes of an existing invitation (InvitationManager.update).
     */
    public final void updateInvitation(ZalnovelActivity activity, Invitation invitation)
            throws InvitationManager.InvitationNotExistsException, InvitationManager.UnknownErrorException {
        InvitationManager.getInstance(activity).update(invitation);
    }

    /**
     * Removes the public link of an invitation (invitation/link/delete); the answer is checked by
     * InvitationLinkManager.checkLinkResponse.
     */
    public final void deleteInvitationLink(Context context, String invitationUid, String locationUid)
            throws LocationManager.LocationNotExistException, InvitationLinkManager.InvitationLinkNotExistsException,
            InvitationManager.InvitationNotExistsException, InvitationLinkManager.UnknownErrorException {
        final Context appContext = context.getApplicationContext();
        // This one-element slot is filled by the response and error handlers and is also the
        // monitor to wait on. It stays null until an answer comes.
        final Pair[] result = new Pair[1];
        String url = appContext.getString(R.string.api_url) + "/api/1.0/invitation/link/delete";
        // The form request of the link calls (uid, loc_uid); the answer text or the parsed error
        // lands in the result slot.
        InvitationLinkCreateRequest request = new InvitationLinkCreateRequest(
                InvitationLinkManager.getInstance(appContext), url, new ConfigResponseHandler(result, 0),
                new InvitationLinkDeleteErrorListener(appContext, result), invitationUid, locationUid);
        synchronized (result) {
            // The request is enqueued while this thread holds the lock, so a handler that
            // synchronizes on the slot cannot store and notify before wait releases the lock.
            MainApplication.instance.enqueue(request);
            try {
                // The slot is rechecked in a loop, since wait can return before it is filled.
                // There is no timeout: with no answer, the call never returns.
                while (result[0] == null) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait with a (-1, null) pair, so the check below never gets
                // null.
                e.printStackTrace();
                result[0] = new Pair<>(-1, null);
            }
        }
        // The answer is checked outside the lock, once the slot is filled.
        InvitationLinkManager.checkLinkResponse(result[0]);
    }
}
