/*
 * Shows a long toast on an invitation-creation screen: kind 0 shows the generic error string and
 * any other kind the invalid-public-link string. The stored activity is cast to
 * InvitationCreationActivity each time it runs, so it must be one. As a Runnable it is posted to a
 * thread able to show toasts rather than called in place.
 */
package app.invitations;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

public final class InvalidPublicLinkToastRunnable implements Runnable {
    public final int kind;
    public final InvitationActivity activity;

    public InvalidPublicLinkToastRunnable(InvitationActivity invitationActivity, int kind) {
        this.kind = kind;
        this.activity = invitationActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        InvitationActivity invitationActivity = this.activity;
        switch (this.kind) {
            case 0:
                InvitationCreationActivity invitationCreationActivity = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity.getClass();
                Toast.makeText(invitationCreationActivity, R.string.error, Toast.LENGTH_LONG).show();
                return;
            default:
                InvitationCreationActivity invitationCreationActivity2 = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity2.getClass();
                Toast.makeText(invitationCreationActivity2, R.string.error_678_invitation_invalid_public_link, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
