/*
 * Listens to a switch and chooses its behaviour by kind. Kind 0 turns sub-invitations on or off
 * for the group being created and refreshes the creation screen. Any other kind stores the
 * location's notification flag and sends it to the server. In both cases nothing happens unless
 * the button is pressed, so changes made from code, such as setChecked, are ignored.
 */
package app.invitation.ui;

import android.content.Context;
import android.widget.CompoundButton;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import app.location.LocationApi;
import app.location.LocationNotificationRequest;
import app.location.LocationSaveCallback;
import app.location.LocationUpdater;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ToggleCheckListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind 0 expects an InvitationGroupCreationAdapter target, and any other kind a
     * LocationSettingsActivity.
     */
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        Object target = this.target;

        switch(this.kind) {
            case 0:
                InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) target;
                if (button.isPressed()) {
                    GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
                    Invitation invitation = presenter.group.invitationParams;
                    // Turning the switch on clears the group's invitation duration; turning it off
                    // also resets the sub-invitation count to 0.
                    invitation.allowsSubinvitations = checked;

                    if (checked) {
                        presenter.group.invitationDuration = null;
                    } else {
                        invitation.allowsSubinvitations = false;
                        invitation.subinvitations = 0;
                    }

                    InvitationGroupCreationActivity creationActivity = (InvitationGroupCreationActivity) presenter.view;
                    // Both views are refreshed from the presenter's group after the change, so
                    // they show the cleared duration or zeroed count.
                    creationActivity.updateHeader(presenter.group.invitationDuration);
                    creationActivity.showCardInfo(presenter.group.invitationParams);
                }
                break;
            default:
                LocationSettingsActivity activity = (LocationSettingsActivity) target;
                if (button.isPressed()) {
                    LocationUpdater updater = activity.presenter;
                    // The switch shows the inverse of the stored notification flag (as the screen
                    // sets it), so the flag is its inverse; the setting is then sent to the server.
                    updater.location.userSettings.notification = !checked;
                    // The updater's callback doubles as the Context for resources and for the
                    // request.
                    Context context = (Context) updater.callback;
                    Location location = updater.location;
                    LocationApi api = updater.helper;
                    // Sends the whole location to the location/user/update endpoint; success goes
                    // to LocationSaveCallback with the helper, location and context, and errors go
                    // to SilentErrorListener.
                    LocationNotificationRequest request = new LocationNotificationRequest(context.getString(R.string.api_url) + "/api/1.0/location/user/update",
                            new LocationSaveCallback(api, location, context), new android.support.v4.media.SilentErrorListener(), context, location);
                    // Only enqueued, so the method returns before the server replies.
                    ZalnovelAPP.instance.enqueue(request);
                }
        }
    }
}
