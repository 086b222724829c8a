/*
 * Handles a dialog button on the device info screen. Id 0 shows a ConnectingDialogFragment and
 * runs DeviceActionRunnable5 with code 4 for the activity's presenter on a new thread. Any other
 * id dismisses the dialog and removes the ONE action button.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import device.ui.ConnectingDialogFragment;

public final class DeviceInfoDialogClickListener implements DialogInterface.OnClickListener {

    public final int actionId;

    public final DeviceInfoActivity activity;

    public DeviceInfoDialogClickListener(final DeviceInfoActivity activity, final int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final int actionId = this.actionId;
        final DeviceInfoActivity activity = this.activity;
        switch (actionId) {
            default: {
                final int default_CODE = DeviceInfoActivity.DEFAULT_CODE;
                activity.getClass();
                dialog.dismiss();
                activity.removeItem(DeviceCardView.ActionButtonId.ONE);
                return;
            }
            case 0: {
                final int default_CODE2 = DeviceInfoActivity.DEFAULT_CODE;
                activity.getClass();
                (activity.loadingDialog = new ConnectingDialogFragment()).prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                final DeviceInfoPresenter presenter = activity.presenter;
                presenter.getClass();
                new Thread(new DeviceActionRunnable5(presenter, 4)).start();
                return;
            }
        }
    }

}
