/*
 * Shows a long toast on an invitation-creation screen: kind 0 shows the
 * not-allowed-to-create-invitation string and any other kind the generic error string. The
 * activity is cast to InvitationCreationActivity inside run, so constructing this with another
 * InvitationActivity fails only when it runs. Callers post it to a thread that can show toasts.
 */
package app.invitations;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

public final class NotAllowedToastRunnable implements Runnable {
    public final int kind;
    public final InvitationActivity activity;

    public NotAllowedToastRunnable(InvitationActivity invitationActivity, int kind) {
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
                Toast.makeText(invitationCreationActivity, R.string.error_643_not_allowed_create_invitation, Toast.LENGTH_LONG).show();
                return;
            default:
                InvitationCreationActivity invitationCreationActivity2 = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity2.getClass();
                Toast.makeText(invitationCreationActivity2, R.string.error, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
