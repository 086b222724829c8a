package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import device.ui.ConnectingDialogFragment;

/**
 * Dialog click handler: type 0 starts presenter task 5 on a new thread, and any other type shows a
 * loading dialog before starting presenter task 7.
 */
public final class DeviceInfoClickListener2 implements DialogInterface.OnClickListener {
    public final int type;
    public final DeviceInfoActivity activity;

    public DeviceInfoClickListener2(DeviceInfoActivity deviceInfoActivity, int i) {
        this.type = i;
        this.activity = deviceInfoActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceInfoActivity deviceInfoActivity = this.activity;
        switch (this.type) {
            case 0:
                // Automatic parking: the door becomes a garage that opens for vehicles on its own
                // (DeviceActionRunnable case 5).
                new Thread(new DeviceActionRunnable(deviceInfoActivity.presenter, 5)).start();
                break;
            default:
                int i2 = DeviceInfoActivity.DEFAULT_CODE;
                // The dialog is shown before the thread starts, so it is visible while the work
                // runs.
                deviceInfoActivity.loadingDialog = new ConnectingDialogFragment();
                deviceInfoActivity.loadingDialog.prepare();
                deviceInfoActivity.loadingDialog.show(deviceInfoActivity.getSupportFragmentManager(), "Loading");
                // Calibration step of the lock after the wait message (DeviceActionRunnable default,
                // readLock order 7).
                new Thread(new DeviceActionRunnable(deviceInfoActivity.presenter, 7)).start();
                break;
        }
    }
}
