/*
 * Shows a long toast on an invitation-creation screen: kind 0 shows the max-invitations-reached
 * string, and any other kind the invalid-room string. The held activity is cast to
 * InvitationCreationActivity on every run, so it must be that class. The run is meant to be posted
 * to a thread that can show a toast.
 */
package app.invitations;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

public final class MaxInvitationsToastRunnable implements Runnable {
    public final int kind;
    public final InvitationActivity activity;

    public MaxInvitationsToastRunnable(InvitationActivity invitationActivity, int kind) {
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
                Toast.makeText(invitationCreationActivity, R.string.error_642_max_invitations_reached, Toast.LENGTH_LONG).show();
                return;
            default:
                InvitationCreationActivity invitationCreationActivity2 = (InvitationCreationActivity) invitationActivity;
                invitationCreationActivity2.getClass();
                Toast.makeText(invitationCreationActivity2, R.string.error_202_invalid_room, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
