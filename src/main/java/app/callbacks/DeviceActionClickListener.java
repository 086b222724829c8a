/*
 * Handles taps on device settings entries for the hosting DeviceSettingsActivity, with actionId
 * choosing the action. Actions 0, 1 and any other unlisted id open ScanDeviceActivity with the
 * presenter's device as device_info. They differ only in request code (21, 26, 23), which comes
 * back to the activity's onActivityResult. Actions 2, 4, 5, 6 and 7 first create, prepare and show
 * a fresh loading dialog. They then run a presenter task on a new Thread, so the click handler
 * returns at once. Action 3 only asks the activity to confirm deletion.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import util.HeaderUtils;

public final class DeviceActionClickListener implements View.OnClickListener {
    public final int actionId;
    /**
     * Every case casts this adapter's host to DeviceSettingsActivity, so the adapter must be
     * hosted by one.
     */
    public final DeviceSettingsAdapter owner;

    public DeviceActionClickListener(DeviceSettingsAdapter deviceSettingsAdapter, int actionId) {
        this.actionId = actionId;
        this.owner = deviceSettingsAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                Device device = deviceSettingsActivity.presenter.device;
                Intent intent = new Intent(deviceSettingsActivity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device);
                // Request code 21 lets onActivityResult tell this scan apart from the other two
                // that send the same device_info.
                deviceSettingsActivity.startActivityForResult(intent, 21);
                return;
            }
            case 1: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                Device device = deviceSettingsActivity.presenter.device;
                Intent intent = new Intent(deviceSettingsActivity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device);
                deviceSettingsActivity.startActivityForResult(intent, 26);
                return;
            }
            case 2: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                (deviceSettingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity)).prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                // DeviceActionTask10 runs with code 3 on a plain thread; the Thread is not kept,
                // so this listener cannot stop or join it.
                new Thread(new DeviceActionTask10(devicePresenter, 3)).start();
                return;
            }
            case 3:
                ((DeviceSettingsActivity) this.owner.host).confirmDelete();
                return;
            case 4: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                (deviceSettingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity)).prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                // DeviceActionTask4 runs with code 1 on its own thread after the loading dialog is
                // up.
                new Thread(new DeviceActionTask4(devicePresenter, 1)).start();
                return;
            }
            case 5: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                (deviceSettingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity)).prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                // Support is checked before any thread starts: NOT_SUPPORTED calls
                // showActionNotSupported on the click thread, and any other SupportLevel starts
                // CalibrationTask with code 2; in both branches the loading dialog is already
                // showing.
                if (devicePresenter.device.supportsCalibration() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                    ((DeviceSettingsActivity) devicePresenter.activity).showActionNotSupported();
                } else {
                    new Thread(new CalibrationTask(devicePresenter, 2)).start();
                }
                return;
            }
            case 6: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                (deviceSettingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity)).prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                // DeviceActionRunnable6 receives code 5, so the number in a task's class name and
                // the code it is given are independent.
                new Thread(new DeviceActionRunnable6(devicePresenter, 5)).start();
                return;
            }
            case 7: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                (deviceSettingsActivity.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity)).prepare();
                deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter devicePresenter = deviceSettingsActivity.presenter;
                // ConnectRunnable gets code 1 and runs like the other loading actions.
                new Thread(new ConnectRunnable(devicePresenter, 1)).start();
                return;
            }
            default: {
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) this.owner.host;
                Device device = deviceSettingsActivity.presenter.device;
                Intent intent = new Intent(deviceSettingsActivity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device);
                // Any actionId not listed above, including negative ones, opens the scan with
                // request code 23.
                deviceSettingsActivity.startActivityForResult(intent, 23);
                return;
            }
        }
    }
}
