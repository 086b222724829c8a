/*
 * Handles a switch change for one of five screens, picked by kind, with target cast to the type
 * that kind expects. Every kind except 2 ignores changes the user did not make by pressing the
 * button, so a setChecked from code does nothing; kind 2 reacts to both. The work ranges from
 * setting a single field (kind 1) to starting a background thread or queueing an API request.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import app.clockin.StatusPostTask;
import account.FriendsHost;
import account.LocationShareAdapter;
import app.invitations.ScheduleAdapter;
import app.invitations.SchedulePresenter;
import app.location.LocationUpdater;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.EasyLockConfigActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import device.ui.ConnectingDialogFragment;

public final class ToggleCheckListener2 implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public ToggleCheckListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {

        switch (this.kind)
        {
            case 0:
            {

                final EasyLockConfigActivity configActivity = (EasyLockConfigActivity) target;
                if (!compoundButton.isPressed()) {
                    return;
                }

                // A loading dialog is shown and stored in the activity's loadingDialog field
                // before the lock task starts.
                configActivity.loadingDialog = new ConnectingDialogFragment();
                configActivity.loadingDialog.prepare();
                configActivity.loadingDialog.show(configActivity.getSupportFragmentManager(), "Loading");

                final LockPresenter lockController = configActivity.lockController;
                // DeviceActionRunnable4 with code 3 receives the new switch state on its own
                // thread.
                new Thread(new DeviceActionRunnable4(3, lockController, checked)).start();
                return;
            }

            case 1:
            {
                MovementConfigActivity activity = (MovementConfigActivity) target;
                if (!compoundButton.isPressed()) {
                    return;
                }

                // Only the activity's field changes; nothing is sent here.
                activity.advertising = checked;
                return;
            }

            case 2:
            {
                ScheduleAdapter adapter = (ScheduleAdapter) target;
                if (!compoundButton.isPressed()) {
                   return;
                }

                final SchedulePresenter presenter = ((InvitationScheduleActivity) adapter.activity).presenter;
                final Invitation schedule = presenter.schedule;

                // Unchecked clears both begin and end to null; checked sets end to an empty string
                // and leaves begin as it was.
                if (!checked)
                {

                    schedule.begin = null;

                    schedule.end = null;
                }
                else
                {

                    schedule.end = "";
                }

                // The view is refreshed in both branches after the schedule changes.
                presenter.refreshView();
                return;
            }

            case 3:
            {
                if (!compoundButton.isPressed()) {
                    return;
                }

                final LocationUpdater updater = ((LocationSettingsActivity) target).presenter;
                // The location is changed in place before apiUpdate is called for "share_data".
                // The resulting request is queued on the app's shared instance, and the updater's
                // callback must be a Context for the cast.
                updater.location.shareData = checked;
                final Context context = (Context) updater.callback;
                final Location location = updater.location;

                ZalnovelAPP.instance.enqueue(location.apiUpdate(context, "share_data"));

                return;
            }

            default:
            {
                if (!compoundButton.isPressed()) {
                    return;
                }
                final FriendsHost friendsHost = ((UserFriendsActivity)((LocationShareAdapter) target).host).presenter;
                friendsHost.settings.sharingWithUsers = checked;
                // Turning sharing off also posts StatusPostTask with code 21. This listener runs
                // on the main thread, so the posted task runs only after this method returns, by
                // which time the update thread has started.
                if (!checked)
                    new Handler(Looper.getMainLooper()).post(new StatusPostTask(21, friendsHost));
                // The update thread starts whether sharing was turned on or off.
                new Thread(new ToggleUpdateTask(1, friendsHost, checked)).start();

            }
        }
    }
}
