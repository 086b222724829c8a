package invites;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

import app.invitations.InvitationSession;

/**
 * Switches of the invitation screen: kind 0 is the pause switch (the invitation stays enabled
 * while it is on), kind 1 the "create public URL" switch. The edited invitation is shown again
 * after the change.
 */
public final class InvitationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The activity owns the session; this listener reads it afresh on each change rather than
     * holding the invitation.
     */
    public final InvitationCreationActivity activity;
    public final int kind;

    public InvitationSwitchListener(InvitationCreationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        InvitationSession session = this.activity.session;
        switch (this.kind) {
            case 0:
                session.invitation.enabled = isChecked;
                break;
            // Every kind other than 0, not only 1, edits createPublicUrl.
            default:
                session.invitation.createPublicUrl = isChecked;
                break;
        }
        // Redrawn from the object just edited, so the screen follows the stored flags.
        this.activity.refreshUi(session.invitation);
    }
}
