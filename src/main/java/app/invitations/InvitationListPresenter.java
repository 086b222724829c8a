/*
 * Holds the state behind the invitation list screen: the current location, the permissions that
 * follow from the user's role, the loaded invitations and groups, and the paging position. refresh
 * starts a background dispatch for the current location. Results come back through
 * refreshInvitations or showInvitations, which push the list to the activity. openCreateGroup
 * hands the current invitations to the group creation screen.
 */
package app.invitations;

import android.content.Context;
import android.content.Intent;

import app.data.UserInvitation;
import app.zalnovel.tasks.DispatchTask;

import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import java.util.ArrayList;

public final class InvitationListPresenter implements InvitationPresenter {
    public final InvitationListView host;
    public final RequestHolder dataLoader;
    public final int mode;
    public final Location location;
    public final LocationPermissions settings;
    public ArrayList<Invitation> invitations;
    public ArrayList<UserInvitation> groups;
    public int position = 0;
    public String filter = null;

    public InvitationListPresenter(InvitationListView host) {
        this.host = host;
        dataLoader = new RequestHolder(this);
        // Read once from the launching intent; a missing extra gives mode 1.
        mode = ((ZalnovelActivity) host).getIntent().getIntExtra("mode", 1);
        location = Location.getCurrentLocation((Context) host);
        // With no current location at construction, settings stays null, and showInvitations reads
        // settings directly, so it relies on a location having existed here.
        settings = location == null ? null : LocationPermissions.forPermission(location.userSettings.getPermissionTypeOrGuest());
    }

    public void refresh() {
        InvitationListView host;
        Location currentLocation = Location.getCurrentLocation((Context) (host = this.host));
        // If the current location has gone, the screen closes instead of loading.
        if (currentLocation == null) {
            ((ZalnovelActivity) host).finish();
            return;
        }
        // A negative position skips the reload.
        if (position < 0) return;

        new Thread(new DispatchTask(8, this, currentLocation)).start();
    }

    public void showInvitations() {
        // When superguests aren't allowed, the activity is given a null list, so no invitations
        // are shown at that position.
        if (settings.superguestAllowed) {
            ((InvitationListActivity) host).updateInvitations(invitations, position);
            return;
        }
        ((InvitationListActivity) host).updateInvitations(null, position);
    }

    /**
     * Shows a new list of invitations (the sub-invitations of mode 3, which are not paged).
     */
    public void refreshInvitations(ArrayList<Invitation> invitations) {
        this.invitations = invitations;
        showInvitations();
    }

    public void openCreateGroup(UserInvitation invitationGroup) {
        InvitationListView host;
        Intent intent = new Intent((Context) (host = this.host), InvitationGroupCreationActivity.class);

        intent.putExtra("invitation_group", invitationGroup);
        // The whole current list goes along with the group, as loaded so far.
        intent.putExtra("invitation_list", invitations);

        ((Context) host).startActivity(intent);
    }
}
