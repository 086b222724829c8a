/*
 * Handles a click on one row of the device settings screen, choosing the behaviour by an id fixed
 * at construction. The behaviours are opening room selection, confirming a Brain reboot or a
 * calibration, refreshing the device, choosing a read or write order, running the autoconnect
 * script, or starting a device task on a new thread behind a loading dialog. The adapter supplies
 * both the hosting settings activity and a plain context. The dialogs' buttons hand control on to
 * other listeners built over the same adapter.
 */
package app.callbacks;

import device.ui.ConnectingDialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import app.ui.DismissListener;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsClickListener implements View.OnClickListener
{
    /**
     * 0 to 6 pick the cases below, and any other value runs the default hardware task.
     */
    public final int actionId;
    public final DeviceSettingsAdapter owner;

    public DeviceSettingsClickListener(final DeviceSettingsAdapter owner, final int actionId)
    {
        this.actionId = actionId;
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View v)
    {
        switch (this.actionId)
        {
            case 0:
            {
                final DeviceSettingsActivity activity = (DeviceSettingsActivity) this.owner.host;
                final BeaconDevice device = activity.presenter.device;

                // The current room uid goes along as room_uid, and request code 1 tags the reply
                // returned to the activity.
                final Intent i = new Intent(activity, DeviceRoomSelectionActivity.class);
                i.putExtra("room_uid", device.roomUid);
                activity.startActivityForResult(i, 1);
                
                return;
            }
            case 1:
            {
                // This case uses the adapter's activity field as context instead of host. OK hands
                // off to DialogClickListener10 1, and cancel to DialogClickListener3 1.
                final Context context = this.owner.activity;
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                final String title = context.getString(R.string.reboot_brain);
                builder.setTitle(title);
                builder.setMessage(context.getString(R.string.are_you_sure_want_reboot_brain));
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener10(1, this.owner));
                builder.setNegativeButton(android.R.string.cancel, new DialogClickListener3(1));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            
                return;
            }
            case 2:
            {
                final DeviceSettingsActivity activity = (DeviceSettingsActivity) this.owner.host;
                // Calibration asks for confirmation first; the OK button performs it.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.calibration_previous_message));
                builder.setPositiveButton(R.string.validation_confirm, (dialog, which) -> {
                    // Confirmed: the calibration order runs off the main thread behind the loading
                    // dialog (CalibrationTask 0, as the test section's calibration row does).
                    activity.loadingDialog = new ConnectingDialogFragment(activity.getString(R.string.configuring));
                    activity.loadingDialog.prepare();
                    activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                    new Thread(new CalibrationTask(activity.presenter, 0)).start();
                });
                builder.setNegativeButton(android.R.string.cancel, DismissListener.INSTANCE);
                builder.show();
                return;
            }
            // Refreshes the device with the false flag; no dialog or thread is involved here.
            case 3:
                ((DeviceSettingsActivity) this.owner.host).refreshDevice(false);
                return;

            case 4:
            {
                final DeviceSettingsActivity activity = (DeviceSettingsActivity) this.owner.host;
                // The loading dialog is created and shown before the worker thread starts, so it
                // is already on screen when DeviceActionTask 1 begins.
                activity.loadingDialog = new ConnectingDialogFragment(activity.getString(R.string.configuring));
                activity.loadingDialog.prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");

                final DevicePresenter presenter = activity.presenter;
                new Thread(new DeviceActionTask(presenter, 1)).start();
                return;
            }
            case 5:
            {
                // The dialog cannot be cancelled, so it closes only through Read, handled by
                // DialogClickListener5 1, or Write, handled by DialogClickListener6 1.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.owner.activity);
                builder.setMessage("¿Qué acción quieres enviar?");
                builder.setNegativeButton("Read",
                        new DialogClickListener5(1, this.owner));
                builder.setPositiveButton("Write",
                        new DialogClickListener6(1, this.owner));
                builder.setCancelable(false);
                builder.show();

                return;
            }
            // Runs the activity's autoconnect script directly, on the click's thread.
            case 6:
                ((DeviceSettingsActivity) this.owner.host).runAutoconnectScript();
                return;
                
            // Any unrecognised id, not just 7, lands here and starts the hardware check.
            default:
            {
                final DeviceSettingsActivity activity = (DeviceSettingsActivity) this.owner.host;
                activity.loadingDialog = new ConnectingDialogFragment(activity.getString(R.string.configuring));
                activity.loadingDialog.prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");

                final DevicePresenter presenter = activity.presenter;
                // Uses the same loading-dialog setup as case 4, but starts DeviceActionTask3.
                new Thread(new DeviceActionTask3(presenter, 1)).start();
            }
        }
    }
}
