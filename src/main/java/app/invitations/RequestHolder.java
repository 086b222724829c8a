package app.invitations;

import android.content.Context;

import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import org.json.JSONException;

import java.util.ArrayList;

import app.data.UserInvitation;

/**
 * Loader of the invitation list screen: the requests go through InvitationManager and their
 * results back to {@link #repository}, the InvitationListPresenter that owns it.
 */
public final class RequestHolder {

    public final InvitationPresenter repository;

    public RequestHolder(InvitationPresenter repository) {
        this.repository = repository;
    }

    /**
     * The invitation groups of a location (invitation/group/list); blocks, so it runs off the
     * main thread.
     */
    @SuppressWarnings("unchecked")
    public final ArrayList<UserInvitation> loadInvitationGroups(Context context, String locationUid)
            throws JSONException, InvitationGroupManager.UnknownErrorException {
        // Nothing is caught here: JSON and server errors go straight to the caller, which must run
        // this off the main thread.
        return InvitationGroupManager.getInstance(context).fetchGroupList(locationUid);
    }
}
