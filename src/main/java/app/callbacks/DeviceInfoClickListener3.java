/*
 * Handles a dialog button press for DeviceInfoActivity, choosing the action from the which value
 * fixed at construction and ignoring the button index passed to onClick. Cases 0 and 1 each start
 * a presenter runnable on a new thread. Any other value first shows a loading dialog and then
 * starts a third runnable the same way.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;

import device.ui.ConnectingDialogFragment;

public final class DeviceInfoClickListener3 implements DialogInterface.OnClickListener {
    public final int which;
    public final DeviceInfoActivity activity;
    public DeviceInfoClickListener3(DeviceInfoActivity deviceInfoActivity, int i) {
        this.which = i;
        this.activity = deviceInfoActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceInfoActivity deviceInfoActivity = this.activity;
        switch (this.which) {
            case 0:
                DeviceInfoPresenter devicePresenter2 = deviceInfoActivity.presenter;
                // getClass() throws a NullPointerException here if the presenter is null, before
                // any thread is created.
                devicePresenter2.getClass();
                Thread thread = new Thread(new DeviceActionRunnable5(devicePresenter2, 4));
                thread.start();
                return;
            case 1:
                DeviceInfoPresenter devicePresenter22 = deviceInfoActivity.presenter;
                devicePresenter22.getClass();
                Thread thread2 = new Thread(new DeviceActionRunnable3(devicePresenter22, 2));
                thread2.start();
                return;
            default:
                int i2 = DeviceInfoActivity.DEFAULT_CODE;
                deviceInfoActivity.getClass();
                // The new dialog is stored on the activity, then prepared and shown under the tag
                // "Loading". The show request is made before the background thread starts.
                ConnectingDialogFragment connectingDialogFragment = new ConnectingDialogFragment();
                deviceInfoActivity.loadingDialog = connectingDialogFragment;
                connectingDialogFragment.prepare();
                deviceInfoActivity.loadingDialog.show(deviceInfoActivity.getSupportFragmentManager(), "Loading");
                DeviceInfoPresenter devicePresenter23 = deviceInfoActivity.presenter;
                devicePresenter23.getClass();
                Thread thread3 = new Thread(new DeviceActionRunnable(devicePresenter23, 7));
                thread3.start();
                return;
        }
    }
}
