/*
 * Routes a toggle's checked-state change (the updating argument) to one configuration screen,
 * chosen by the actionId fixed at construction, with target cast to the screen or adapter that id
 * expects. Branches 2 to 5 act only when compoundButton.isPressed() is true, so they ignore state
 * set from code. The password branch (0) and the default branch react to every change. Device work
 * in branches 4 and 2 and in the default branch runs on a new background thread. Branches 4 and 2
 * show a progress or loading dialog first.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import app.data.DayTime;
import account.UserHolder;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import device.ui.ConnectingDialogFragment;

public final class ConfigCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects the branch. Values 0, 2, 3, 4 and 5 have their own cases, and any other value, 1
     * included, takes the default account-edit branch.
     */
    public final int actionId;
    /**
     * Its type must match actionId, because each branch casts it; a mismatch throws
     * ClassCastException on the first toggle.
     */
    public final Object target;

    public ConfigCheckedChangeListener(final int actionId, final Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean updating) {
        final int actionId = this.actionId;
        final Object target = this.target;
        switch (actionId) {
            case 5: {
                final InvitationGroupCreationAdapter invitationGroupAdapter2 = (InvitationGroupCreationAdapter) target;
                invitationGroupAdapter2.getClass();
                if (compoundButton.isPressed()) {
                    // The adapter's activity and the presenter's view must both be
                    // InvitationGroupCreationActivity instances, because both are cast to that
                    // type.
                    final GroupCreationPresenter presenter = ((InvitationGroupCreationActivity)invitationGroupAdapter2.activity).presenter;
                    // Checked sets the duration to a zero DayTime and turns sub-invitations off
                    // with a count of 0. Unchecked sets the duration to null. The header and card
                    // are then redrawn from whichever value was just set.
                    if (updating) {
                        presenter.group.invitationDuration = new DayTime(0, 0, 0, 0);
                        final Invitation invitationParams = presenter.group.invitationParams;
                        invitationParams.allowsSubinvitations = false;
                        invitationParams.subinvitations = 0;
                    }
                    else {
                        presenter.group.invitationDuration = null;
                    }
                    final DayTime invitationDuration = presenter.group.invitationDuration;
                    final InvitationGroupCreationActivity invitationGroupCreationActivity = (InvitationGroupCreationActivity)presenter.view;
                    invitationGroupCreationActivity.updateHeader(invitationDuration);
                    invitationGroupCreationActivity.showCardInfo(presenter.group.invitationParams);
                }
                return;
            }
            case 4: {
                final ZalnovelBeaconConfigActivity zalnovelBeaconConfigActivity = (ZalnovelBeaconConfigActivity) target;
                zalnovelBeaconConfigActivity.getClass();
                if (compoundButton.isPressed()) {
                    // All three antenna sizes are recomputed for the new state and written to the
                    // activity before the thread starts.
                    zalnovelBeaconConfigActivity.smallTxPower = zalnovelBeaconConfigActivity.device.getTxPowerValue(Device.AntennaSize.SMALL, updating);
                    zalnovelBeaconConfigActivity.mediumTxPower = zalnovelBeaconConfigActivity.device.getTxPowerValue(Device.AntennaSize.MEDIUM, updating);
                    zalnovelBeaconConfigActivity.largeTxPower = zalnovelBeaconConfigActivity.device.getTxPowerValue(Device.AntennaSize.LARGE, updating);
                    // An exception from showing the dialog or starting the thread is swallowed,
                    // and the three power fields keep their new values.
                    try {
                        final ProgressDialog show = ProgressDialog.show(zalnovelBeaconConfigActivity, (CharSequence)"", (CharSequence)zalnovelBeaconConfigActivity.getString(R.string.connecting), true);
                        new Thread(new BeaconConfigRunnable(zalnovelBeaconConfigActivity, show, 0)).start();
                    }
                    catch (Exception ex) {}
                }
                return;
            }
            case 3: {
                final MovementConfigActivity movementConfigActivity = (MovementConfigActivity) target;
                movementConfigActivity.getClass();
                if (compoundButton.isPressed()) {
                    // Only records the state on the activity; no device call is made here.
                    movementConfigActivity.updating = updating;
                }
                return;
            }
            case 2: {
                final EasyLockConfigActivity easyLockConfigActivity = (EasyLockConfigActivity) target;
                final int defaultCode = EasyLockConfigActivity.DEFAULT_VALUE;
                easyLockConfigActivity.getClass();
                if (compoundButton.isPressed()) {
                    (easyLockConfigActivity.loadingDialog = new ConnectingDialogFragment()).prepare();
                    easyLockConfigActivity.loadingDialog.show(easyLockConfigActivity.getSupportFragmentManager(), "Loading");
                    final LockPresenter lockPresenter = easyLockConfigActivity.lockController;
                    lockPresenter.getClass();
                    new Thread(new ActivityTaskRunnable(0, lockPresenter, updating)).start();
                }
                return;
            }
            case 0: {
                final BrainConnectionConfigActivity brainConnectionConfigActivity = (BrainConnectionConfigActivity) target;
                // Unchecked sets input type 129 and checked sets 128. In both cases the cursor is
                // then placed after the last character of the current text.
                if (!updating) {
                    brainConnectionConfigActivity.passwordEdit.setInputType(129);
                    final EditText passwordEdit = brainConnectionConfigActivity.passwordEdit;
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                else {
                    brainConnectionConfigActivity.passwordEdit.setInputType(128);
                    final EditText passwordEdit2 = brainConnectionConfigActivity.passwordEdit;
                    passwordEdit2.setSelection(passwordEdit2.getText().length());
                }
                return;
            }
            default: {
                final UserAccountEditActivity userAccountEditActivity = (UserAccountEditActivity) target;
                final UserHolder presenter2 = userAccountEditActivity.presenter;
                presenter2.getClass();
                // Runs on every change, pressed or not, and starts a thread with code 2, the user
                // presenter and the checked state.
                new Thread(new DeviceConnectTask3(2, presenter2, updating)).start();
            }
        }
    }
}
