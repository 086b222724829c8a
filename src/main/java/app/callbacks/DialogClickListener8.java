/*
 * Handles a dialog button press in one of three ways, chosen by kind, with data holding what that
 * branch needs. Kind 0 dismisses the dialog passed in data and opens the coordinates dialog on a
 * DeviceLinkActivity. Kind 1 reads a NumberPicker, shows a loading fragment and starts a
 * DeviceRetryRunnable on a new thread. Any other kind starts a DispatchTask for the device in
 * data. The activity and data must have the types that the given kind casts to, or a
 * ClassCastException is thrown.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import app.location.ActionTask;
import app.zalnovel.tasks.DispatchTask;
import device.ui.ConnectingDialogFragment;

public final class DialogClickListener8 implements DialogInterface.OnClickListener {
    public final ZalnovelActivity activity;
    public final Object data;
    public final int kind;

    public DialogClickListener8(ZalnovelActivity activity, Object data, int i) {
        this.kind = i;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int currentKind = kind;
        Object data = this.data;
        ZalnovelActivity activity = this.activity;
        switch (currentKind) {
            case 0:
                DeviceLinkActivity deviceLinkActivity = (DeviceLinkActivity) activity;
                // The dialog dismissed is the one passed as data, not the dialogInterface of this
                // click.
                DialogInterface dialog = (DialogInterface) data;
                int linkIndex = DeviceLinkActivity.defaultIndex;
                dialog.dismiss();
                deviceLinkActivity.showConfigureCoordinatesDialog();
                return;
            case 1:
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) activity;
                NumberPicker numberPicker = (NumberPicker) data;
                int settingsIndex = DeviceSettingsActivity.DEFAULT_VALUE;
                // The picker value is read before the loading dialog is shown, then passed to
                // DeviceRetryRunnable with kind 3.
                int newValue = numberPicker.getValue();
                // A new ConnectingDialogFragment replaces any earlier loadingDialog on the
                // activity; prepare is called before show.
                deviceSettingsActivity.loadingDialog = new ConnectingDialogFragment();
                deviceSettingsActivity.loadingDialog.prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = deviceSettingsActivity.presenter;
                new Thread(new DeviceRetryRunnable(presenter, newValue, 3)).start();
                return;
            default:
                LocationKitDevicesActivity locationKitDevicesActivity = (LocationKitDevicesActivity) activity;
                com.sylemex.sentiolibrary.models.Device device = (com.sylemex.sentiolibrary.models.Device) data;
                ActionTask actionTask = locationKitDevicesActivity.presenter;
                // The dispatch runs on its own thread, so the click handler returns at once.
                new Thread(new DispatchTask(9, actionTask, device)).start();
        }
    }
}
