/*
 * Shows the generic error string as a long toast on an invitation-creation screen; kind 0 and
 * every other kind lead to the same text. The activity is cast to InvitationCreationActivity when
 * run, so another InvitationActivity would cause ClassCastException. InvitationTaskRunnable posts
 * kind 1 through a main-looper Handler after saving an invitation fails.
 */
package app.invitations;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

public final class GenericErrorToastRunnable implements Runnable {
    public final int kind;
    public final InvitationActivity activity;

    public GenericErrorToastRunnable(InvitationActivity invitationActivity, int kind) {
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
                Toast.makeText(invitationCreationActivity2, R.string.error, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
