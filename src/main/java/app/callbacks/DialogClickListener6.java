/*
 * Handles a dialog button press for one of several screens, casting target according to the mode
 * fixed at construction. Mode 0 starts position acquisition for a result, and mode 1 opens a
 * seek-bar timeout dialog. Mode 2 creates an invitation group on a new thread. Mode 3 shows a
 * loading fragment and starts a location task. Any other mode deletes the help screen's pending
 * invitation. Each branch needs target to be of the type it casts to, or the cast throws
 * ClassCastException.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import account.SessionHolder;
import app.invitation.ui.GroupCreationPresenter;
import app.location.LocationDeleteRunnable;
import app.location.LocationUpdater;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.position.ZalnovelPositionAcquisitionActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import device.ui.ConnectingDialogFragment;
import device.ui.SeekBarDialogFragment;

public final class DialogClickListener6 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public DialogClickListener6(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = this.target;
        switch (this.mode) {
            case 0: {
                DeviceLinkActivity activity = (DeviceLinkActivity) obj;
                // The dialog is dismissed before the new activity starts; only this branch and the
                // default branch dismiss it themselves.
                dialog.dismiss();
                DeviceSetupPresenter presenter = activity.presenter;
                // The presenter's activity must be both an ActionCallback and a ZalnovelActivity,
                // since it is cast to each.
                Context context = (Context) ((ActionCallback) presenter.activity);
                Intent intent = new Intent(context, ZalnovelPositionAcquisitionActivity.class);
                ((ZalnovelActivity) ((ActionCallback) presenter.activity)).startActivityForResult(intent, 600);
                break;
            }
            case 1: {
                DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) obj;
                // The two numbers and the prompt go to SeekBarDialogFragment as given; the chosen
                // value reaches a DeviceSettingsIntCallback that holds this adapter.
                SeekBarDialogFragment seekBarDialog = new SeekBarDialogFragment(30, 30, "¿Qué valor de timeout?");
                seekBarDialog.listener = new DeviceSettingsIntCallback(adapter);
                FragmentManager fragmentManager = adapter.activity.getSupportFragmentManager();
                seekBarDialog.show(fragmentManager, "SeekBarDialog");
                break;
            }
            case 2: {
                InvitationGroupCreationActivity activity = (InvitationGroupCreationActivity) obj;
                GroupCreationPresenter presenter = activity.presenter;
                // Accepting creates the new group (the same job ClickHandler's confirmation runs).
                GroupCreateTask task = new GroupCreateTask(presenter);
                Thread thread = new Thread(task);
                thread.start();
                break;
            }
            case 3: {
                LocationSettingsActivity activity = (LocationSettingsActivity) obj;
                // The new fragment is stored on the activity before it is shown, so the activity
                // keeps a reference to it after this click returns.
                activity.progressDialog = new ConnectingDialogFragment();
                activity.progressDialog.prepare();
                ConnectingDialogFragment fragment = activity.progressDialog;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragment.show(fragmentManager, "Loading");
                LocationUpdater presenter = activity.presenter;
                // The task is started only after the loading fragment has been shown, and it uses
                // mode 0.
                LocationDeleteRunnable task = new LocationDeleteRunnable(presenter, 0);
                Thread thread = new Thread(task);
                thread.start();
                break;
            }
            // Any mode other than 0 to 3 lands here, so target must be a HelpActivity.
            default: {
                HelpActivity activity = (HelpActivity) obj;
                SessionHolder session = activity.satPresenter;
                Invitation invitation = session.invitation;
                // With no invitation, nothing is deleted, but the dialog below is still dismissed.
                if (invitation != null) {
                    // The manager call blocks until the answer, which arrives on the main thread:
                    // it runs on a thread of its own.
                    new Thread(() -> {
                    try {
                        Context context = (Context) session.context;
                        String invitationUid = invitation.uid;
                        InvitationManager.getInstance(context).delete(invitationUid);
                    } catch (InvitationManager.InvitationNotExistsException | InvitationManager.UnknownErrorException e) {
                        // Failures are only logged, and by then the dialog has already been
                        // dismissed on the click's thread.
                        e.printStackTrace();
                    }
                    }).start();
                }

                dialog.dismiss();
                break;
            }

        }


    }
}
