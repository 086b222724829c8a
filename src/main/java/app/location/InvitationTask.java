/*
 * Runs one of two invitation actions for LocationMainPresenter. Action 0 renders the presenter's
 * current LocationData on the view and then shows the no-access empty state for this invitation.
 * Any other action builds an invitation info dialog from dialog_invitation_info and fills it with
 * the other party's name, email, initials and avatar, the formatted schedule, and the device or
 * location name. It then adds an OK button and a cancel-invitation button.
 */
package app.location;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Invitation;

import app.callbacks.DialogClickListener3;
import app.data.User;
import app.invitations.InvitationFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invitation actions run on behalf of {@link LocationMainPresenter}
 */
public final class InvitationTask implements Runnable {

    /**
     * 0 selects the no-access state; any other value selects the info dialog.
     */
    public final int action;

    public final LocationMainPresenter presenter;

    public final Invitation invitation;

    public InvitationTask(LocationMainPresenter presenter, Invitation invitation, int action) {
        this.action = action;
        this.presenter = presenter;
        this.invitation = invitation;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                LocationData state = presenter.state;
                LocationMainActivity view = (LocationMainActivity) presenter.view;
                // The current state is rendered first, and the invitation's empty state is applied
                // after it.
                view.renderState(state);
                view.showNoAccessEmpty(invitation);
                break;
            default:
                LocationMainActivity activity = (LocationMainActivity) presenter.view;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The layout is inflated without a parent because the builder's setView
                    // attaches it to the dialog.
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_invitation_info, null);
                    ImageView avatarImage = (ImageView) dialogView.findViewById(R.id.ivAvatar);
                    TextView usernameText = (TextView) dialogView.findViewById(R.id.tvUsername);
                    TextView emailText = (TextView) dialogView.findViewById(R.id.tvEmail);
                    TextView scheduleText = (TextView) dialogView.findViewById(R.id.tvScheduleValue);
                    TextView initialsText = (TextView) dialogView.findViewById(R.id.tvUserInitials);
                    TextView deviceText = (TextView) dialogView.findViewById(R.id.tvLocationDeviceValue);
                    TextView titleText = (TextView) dialogView.findViewById(R.id.tvUserTitle);
                    // For invitations sent by me the dialog shows the destination user; otherwise
                    // it shows the source user.
                    // The current user sent it when it is the invitation's source user.
                    User me = User.loadCurrentUser(activity);
                    // A missing current user, or a missing source id, counts as received and takes
                    // the else branch.
                    boolean sentByMe = me != null && invitation.userSrcId != null && invitation.userSrcId.equals(me.uid);
                    if (sentByMe) {
                        // Sent invitation: show the invited user
                        titleText.setText(activity.getString(R.string.invitation_title_to_whom));
                        usernameText.setText(invitation.userName);
                        emailText.setText(invitation.userEmail);
                        initialsText.setText(User.firstLetter(invitation.userName));
                        try {
                            // The avatar is wrapped in a JSONObject so that User.loadAvatarImage
                            // can read it under the key names passed in the call.
                            JSONObject object = new JSONObject();
                            object.put("avatar", invitation.userAvatar);
                            User.loadAvatarImage(activity, object, avatarImage, "avatar", "uid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Received invitation: show the sending user
                        titleText.setText(activity.getString(R.string.invitation_title_from_who));
                        usernameText.setText(invitation.userSrcName);
                        emailText.setText(invitation.userSrcEmail);
                        initialsText.setText(User.firstLetter(invitation.userSrcName));
                        try {
                            JSONObject object = new JSONObject();
                            // For a received invitation, the sender's avatar and id are stored
                            // under the keys named in the loadAvatarImage call.
                            object.put("userSrcAvatar", invitation.userSrcAvatar);
                            object.put("userSrcId", invitation.userSrcId);
                            User.loadAvatarImage(activity, object, avatarImage, "userSrcAvatar", "userSrcId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    scheduleText.setText(InvitationFormatter.formatSchedule(activity, invitation));
                    // The invitation is for a device when it names one, else for the location.
                    deviceText.setText(invitation.deviceName != null && !invitation.deviceName.isEmpty() ? invitation.deviceName : invitation.locationName);
                    // Cancel is wired to DialogClickListener with code 1, while OK only
                    // uses DialogClickListener3 with code 3.
                    builder.setView(dialogView).setPositiveButton(R.string.ok, new DialogClickListener3(3))
                            .setNegativeButton(activity.getString(R.string.cancel_invitation),
                                    new DialogClickListener(activity, invitation, 1));
                    builder.create().show();
                } catch (Exception e) {}
                break;
        }
    }
}
