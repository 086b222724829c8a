/*
 * Handles the positive button of four confirmation dialogs; type picks the branch and fixes how
 * activity and object are cast. Each branch first dismisses or shows a dialog on the calling
 * thread and then hands the device, invitation or landing-screen work to a new thread.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.invitations.TransferLocationActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import device.ui.ConnectingDialogFragment;
import app.invitations.CreateInvitationTask;
import app.invitations.InvitationSharer;
import app.tasks.BackgroundTask;
import app.tasks2.RunnableTask;
import util.HeaderUtils;

public final class DialogConfirmListener2 implements DialogInterface.OnClickListener {
    public final int type;
    public final ZalnovelActivity activity;
    /**
     * Holds a different value per type: another DialogInterface for 0, a NumberPicker for 1, an
     * AlertDialog array for 2 and a Location for anything else.
     */
    public final Object object;

    public DialogConfirmListener2(ZalnovelActivity activity, Object object, int type) {
        this.type = type;
        this.activity = activity;
        this.object = object;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                DeviceLinkActivity activity = (DeviceLinkActivity) this.activity;
                DialogInterface dialog2 = (DialogInterface) this.object;
                // The dialog passed in is dismissed as well as the one that received the click.
                dialog2.dismiss();
                // The connecting fragment is kept in the activity's deviceManager field, so the
                // activity holds a handle to it while the task runs.
                activity.deviceManager = new ConnectingDialogFragment(activity.getString(R.string.deleting));
                activity.deviceManager.prepare();
                activity.deviceManager.show(activity.getSupportFragmentManager(), "Loading");
                DeviceSetupPresenter presenter = activity.presenter;
                new Thread(new RunnableTask(4, presenter)).start();
                return;
            case 1:
                DeviceSettingsActivity p = (DeviceSettingsActivity) this.activity;
                NumberPicker picker = (NumberPicker) this.object;
                // The loading dialog appears before the device-type check, so it is shown on both
                // paths.
                p.loadingDialog = HeaderUtils.createLoadingDialog(p);
                p.loadingDialog.prepare();
                p.loadingDialog.show(p.getSupportFragmentManager(), "Loading");
                DevicePresenter host = p.presenter;
                // The interval is read before the worker starts, so later picker changes do not
                // affect this request.
                int interval = picker.getValue();
                if (!(host.device instanceof GowayLock)) {
                    ((DeviceSettingsActivity) host.activity).showActionNotSupported();
                } else {
                    new Thread(new DeviceRetryRunnable(host, interval, 2)).start();
                }
                return;
            case 2:
                TransferLocationActivity locationActivity = (TransferLocationActivity) this.activity;
                // Element 0 of the array is the dialog built earlier; it is dismissed before the
                // invitation is created.
                AlertDialog[] dialogs = (AlertDialog[]) this.object;
                dialogs[0].dismiss();
                InvitationSharer invitationSharer = locationActivity.presenter;
                new Thread(new CreateInvitationTask(invitationSharer, true, null)).start();
                return;
            default:
                NewUserLandingActivity newUserLandingActivity = (NewUserLandingActivity) this.activity;
                Location location = (Location) this.object;
                new Thread(new BackgroundTask(21, newUserLandingActivity, location)).start();
        }
    }
}
