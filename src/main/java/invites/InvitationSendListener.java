package invites;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;

import app.invitations.InvitationSession;
import app.tasks3.InvitationsLoadTask;
import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * "Create" button of the send dialog of the invitation screen: sent by e-mail the invitation
 * carries the typed address, otherwise it is created for its public link. The invitation is then
 * created off the main thread (InvitationsLoadTask case 8).
 */
public final class InvitationSendListener implements DialogInterface.OnClickListener {
    public final InvitationCreationActivity activity;
    public final SegmentedGroup sendOptions;
    public final EditText emailInput;

    public InvitationSendListener(InvitationCreationActivity activity, SegmentedGroup sendOptions, EditText emailInput) {
        this.activity = activity;
        this.sendOptions = sendOptions;
        this.emailInput = emailInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InvitationSession session = this.activity.session;
        if (this.sendOptions.getCheckedRadioButtonId() == R.id.btnEmail) {
            session.invitation.userEmail = this.emailInput.getText().toString().trim();
        } else {
            session.invitation.userEmail = null;
        }
        new Thread(new InvitationsLoadTask(8, session)).start();
    }
}
