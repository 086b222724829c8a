/*
 * Per-screen state for viewing or editing one invitation, read from the launching intent of the
 * given activity, which must be a ZalnovelActivity. The constructor takes the invitation from the
 * intent or builds a new default one, then derives the permission set and the readonly, confirmed
 * and sub-invitation flags from the location's user settings and intent extras.
 * shouldCreatePublicLink reads that state, and postToMain hands a server response to the main
 * thread together with this session.
 */
package app.invitations;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import app.requests.JsonResponseModel;
import app.zalnovel.tasks.DispatchTask;

public final class InvitationSession {

    /**
     * Permission set for the location's user permission type; stays null when the constructor
     * finishes the activity early.
     */
    public LocationPermissions settings;

    public final PresenterHelper presenterHelper;

    public final Location location;
    public Invitation invitation;

    public boolean subInvitation;
    public boolean readonly;
    /**
     * From the transfer intent extra, false when it is absent.
     */
    public final boolean transfer;
    public boolean confirmed;
    public final InvitationActivity activity;

    public InvitationSession(InvitationActivity activity) {
        this.activity = activity;
        this.presenterHelper = new PresenterHelper();
        location = Location.getLocation((ZalnovelActivity) activity);
        var intent = ((ZalnovelActivity) activity).getIntent();
        this.transfer = intent.getBooleanExtra("transfer", false);
        // Source order: an invitation to edit, then a base invitation, then a new default one.
        if (intent.hasExtra("invitation")) {
            this.invitation = intent.getParcelableExtra("invitation");
        } else if (intent.hasExtra("base_invitation")) {
            this.invitation = intent.getParcelableExtra("base_invitation");
        } else {
            this.invitation = new Invitation();
            var model = new Invitation();
            this.invitation = model;
            // New invitations start with status 1, type 2, guest permission and periodType 2 with
            // no begin or end, tied to the current location's name and uid.
            this.invitation.status = 1;
            this.invitation.type = 2;
            invitation.locationName = location.name;
            invitation.permission = Location.UserSettings.PermissionType.GUEST;
            invitation.objectUid = location.uid;
            invitation.isSubinvitation = false;
            // Superguests start with one allowed sub-invitation, all others with none.
            if (location.userSettings.isSuperguest()) {
                invitation.subinvitations = 1;
            } else {
                invitation.subinvitations = 0;
            }
            invitation.periodType = 2;
            invitation.begin = null;
            invitation.end = null;
        }
        // An extra that was present but held no invitation finishes the activity; settings and the
        // flags below then keep their default values.
        if (this.invitation == null) {
            ((ZalnovelActivity) activity).finish();
            return;
        }
        this.settings = LocationPermissions.of(location.userSettings.getPermissionTypeOrGuest());
        // Read-only when the permissions allow neither managing nor creating, or when the intent
        // asks for it.
        this.readonly = (!this.settings.canManage && !this.settings.canCreate) || intent.getBooleanExtra("readonly", false);
        this.confirmed = invitation.allowsSubinvitations;
        // Either the invitation itself or the intent extra can mark it as a sub-invitation.
        this.subInvitation = invitation.isSubinvitation || intent.getBooleanExtra("is_subinvitation", false);
    }

    /**
     * A public link can be made for the invitation: it has none yet, period type 2, an end date
     * and guest permission; all four must hold.
     */
    public final boolean shouldCreatePublicLink() {
        return (this.invitation.publicUrl == null) && (invitation.periodType == 2) &&
                (this.invitation.end != null) && (this.invitation.permission == Location.UserSettings.PermissionType.GUEST);
    }

    /**
     * Posts a DispatchTask built from 7, this session and the response to the main looper, so the
     * response is handled on the UI thread whatever thread calls this.
     */
    public final void postToMain(@NonNull final JsonResponseModel response) {
        new Handler(Looper.getMainLooper()).post(
                new DispatchTask(7, this, response)
        );
    }
}
