/*
 * Wraps the invitation manager so that one call sends an invitation request for the given context
 * and returns the server's response. The call blocks its caller, and each manager failure passes
 * straight through as a checked exception.
 */
package app.invitations;

import android.content.Context;

import com.sylemex.sentiolibrary.managers.InvitationManager;

import app.requests.JsonResponseModel;

public final class InvitationFetcher {
    public JsonResponseModel fetch(Context context, com.sylemex.sentiolibrary.models.Invitation invitation) throws InvitationManager.UnknownErrorException, InvitationManager.SubinvitationsLimitReachedException, InvitationManager.InvitationsLimitReachedException, InvitationManager.OwnerPermissionRequiredException, InvitationManager.InvitationsNotAllowedException, InvitationManager.RoomNotExistsException, InvitationManager.LocationNotExistsException {
        return InvitationManager.getInstance(context).request(invitation);
    }
}
