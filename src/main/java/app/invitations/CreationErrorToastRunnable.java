/*
 * Shows one of three long toasts on an invitation-creation screen, chosen by the kind fixed at
 * construction. Kind 0 gives the generic error text, 1 gives the not-allowed-to-create-invitation
 * text, and any other value gives the already-has-public-link text. The stored activity is cast to
 * InvitationCreationActivity on each run, so passing another InvitationActivity fails with
 * ClassCastException. As a Runnable it is meant to be posted to a thread that can show a toast,
 * such as the main looper.
 */
package app.invitations;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

public final class CreationErrorToastRunnable implements Runnable {
    public final int kind;
    public final InvitationActivity activity;

    public CreationErrorToastRunnable(InvitationActivity invitationActivity, int kind) {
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
            case 1:
                InvitationCreationActivity invitationCreationActivity2 = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity2.getClass();
                Toast.makeText(invitationCreationActivity2, R.string.error_643_not_allowed_create_invitation, Toast.LENGTH_LONG).show();
                return;
            default:
                InvitationCreationActivity invitationCreationActivity3 = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity3.getClass();
                Toast.makeText(invitationCreationActivity3, R.string.error_679_invitation_already_has_public_link, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
