/*
 * Routes dialog button clicks by kind to one of three actions, and each action starts its work on
 * a new thread so the dialog callback returns at once. The actions are a device version change
 * read from a number picker, an action on an invitation in a group being created, and accepting a
 * received invitation. target and arg are cast to the types the chosen kind expects.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitation.ui.GroupCreationPresenter;
import app.background.ProfileEditor;
import device.ui.ConnectingDialogFragment;
import app.actions.ActionTask;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Invitation;

public final class DialogClickListener9 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DialogClickListener9(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        switch (this.kind) {
            case 0: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) this.target;
                NumberPicker numberPicker = (NumberPicker) this.arg;
                (activity.loadingDialog = new ConnectingDialogFragment()).prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = activity.presenter;
                // The picker's value is used as the enum ordinal, so its range must stay within 0
                // and values().length - 1; a value of 2, for example, picks the third VersionType.
                GPIOrderManager.VersionType mode = GPIOrderManager.VersionType.values()[numberPicker.getValue()];
                new Thread(new androidx.lifecycle.MultiTaskRunnable(5, presenter, mode)).start();
                break;
            }
            case 1: {
                InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) this.target;
                Invitation invitation = (Invitation) this.arg;
                GroupCreationPresenter presenter = ((InvitationGroupCreationActivity) adapter.activity).presenter;
                // ActionTask kind 16 receives the group presenter and the invitation whose row was
                // confirmed.
                new Thread(new ActionTask(16, presenter, invitation)).start();
                break;
            }
            // Any kind other than 0 and 1 ends up here.
            default: {
                LocationMainActivity activity = (LocationMainActivity) this.target;
                Invitation invitation = (Invitation) this.arg;
                LocationMainPresenter presenter = activity.presenter;
                // Accepts the invitation (no promo code) off the UI thread, as the accept button of
                // showInvitationReceived does. Each click starts a new thread.
                new Thread(new ProfileEditor(presenter, invitation, null, 3)).start();
                break;
            }
        }
    }
}
