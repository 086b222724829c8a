/*
 * Handles two kinds of switch, chosen by mode. On the lock configuration screen, a toggle the user
 * pressed shows a loading dialog and sends the new state through a ToggleUpdateTask on a new
 * thread. On the invitation creation screen, the switch turns sub-invitations on or off in the
 * session's invitation, rebinds the form and shows or hides the quantity row. The activity passed
 * in must be the screen that matches the mode, because each branch casts it.
 */
package app.callbacks;

import android.view.View;
import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;

import app.invitations.InvitationSession;
import device.ui.ConnectingDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener
{
    public final ZalnovelActivity activity;
    /**
     * 0 selects the lock toggle; any other value selects the sub-invitation switch.
     */
    public final int mode;

    public CheckedChangeListener2(ZalnovelActivity target, int mode)
    {
        this.mode = mode;
        this.activity = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton target, boolean isChecked)
    {
        int i = this.mode;
        ZalnovelActivity zalnovelActivity = this.activity;
        switch (i)
        {
            case 0:
                EasyLockConfigActivity easyLockConfigActivity = (EasyLockConfigActivity) zalnovelActivity;
                // Only react to changes made by the user
                if (!target.isPressed())
                    return;

                // The dialog is created and shown before the thread starts, so it is on screen
                // while the update runs.
                easyLockConfigActivity.loadingDialog = new ConnectingDialogFragment();
                easyLockConfigActivity.loadingDialog.prepare();
                easyLockConfigActivity.loadingDialog.show(easyLockConfigActivity.getSupportFragmentManager(), "Loading");
                LockPresenter lockPresenter = easyLockConfigActivity.lockController;
                new Thread(new ToggleUpdateTask(0, lockPresenter, isChecked)).start();
                return;
            default:
                InvitationCreationActivity invitationActivity = (InvitationCreationActivity)zalnovelActivity;
                InvitationSession session = invitationActivity.session;
                if (isChecked)
                {
                    // Turning sub-invitations on resets the invitation to an enabled one that
                    // allows 1 sub-invitation, with period type 2, starting now and with no end.
                    session.invitation.allowsSubinvitations = true;
                    session.invitation.subinvitations = 1;
                    session.invitation.enabled = true;
                    session.invitation.periodType = 2;
                    // Seconds are fixed at 00 and the time is UTC, so begin has minute precision.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                    format.setTimeZone(TimeZone.getTimeZone("utc"));
                    session.invitation.begin = format.format(new Date());
                    session.invitation.end = null;
                }
                else
                {
                    // Turning off only clears the flag; the other fields keep the values set
                    // earlier.
                    session.invitation.allowsSubinvitations = false;
                }

                // On both paths the form is rebound with the updated invitation and the location's
                // invitation settings.
                Invitation invitation = session.invitation;
                ((InvitationCreationActivity)session.activity).bindInvitation(invitation, session.location.invitationSettings);
                if (isChecked)
                {
                    invitationActivity.linlaSubinvitationsQuantity.setVisibility(View.VISIBLE);
                }
                else
                {
                    ((InvitationCreationActivity)zalnovelActivity).linlaSubinvitationsQuantity.setVisibility(View.GONE);
                }

                return;
        }
    }
}
