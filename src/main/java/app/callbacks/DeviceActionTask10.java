/*
 * Runs one device action for a DevicePresenter, chosen by type: 0 enables the beacon and sets TX
 * power, 1 removes permissions, 2 runs a flood integration test with retries, and any other value
 * reboots the device. Each branch reports back by posting a Runnable with a result code to the
 * main looper, so that Runnable runs on the main thread whichever thread calls run(). Each branch
 * reads presenter.device when run() executes, not when the task is built.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

public final class DeviceActionTask10 implements Runnable {
    /**
     * Selects the branch in run(); every value other than 0, 1 and 2, negatives included, takes
     * the reboot branch.
     */
    public final int type;
    public final DevicePresenter data;

    public DeviceActionTask10(DevicePresenter presenter, int i) {
        this.type = i;
        this.data = presenter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DevicePresenter presenter = this.data;
        switch (this.type) {
            case 0:
                ConnectionTarget activityRef = presenter.activity;
                DeviceCommands _callbacks = presenter.callbacks;

                try {
                    _callbacks.enableBeacon((Context) activityRef, presenter.device);

                    // set TX Power depending of its own characteristics
                    Device cloned_device = _callbacks.setTxPower((Context) activityRef, presenter.device.getTxPowerValue(Device.AntennaSize.MEDIUM, true), presenter.device);


                    // The device returned by setTxPower, not the original, replaces
                    // presenter.device in both the database and the presenter, and code 1 is
                    // posted only after both.
                    DatabaseManager.getInstance((Context) activityRef).saveDevice(cloned_device);
                    presenter.setDevice(cloned_device);
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(activityRef, 1));
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // For a missing room or a remote enabled without a brain, the presenter gets
                    // its current device again and no result is posted.
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                    e2.printStackTrace();
                    // A device the library does not know leads to the presenter deleting its data
                    // instead of restoring the device.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e3) {
                    e3.printStackTrace();
                    // Code 2 is posted before the device is restored; the Bluetooth failure branch
                    // below does the same with code 3.
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(activityRef, 2));
                    presenter.setDevice(presenter.device);
                } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e4) {
                    e4.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activityRef, 3));
                    presenter.setDevice(presenter.device);
                }
                break;
            case 1:
                DeviceCommands deviceCommands = presenter.callbacks;
                ZalnovelActivity zalnovelActivity = (ZalnovelActivity) presenter.activity;
                try {
                    // removePermissions needs the activity as a ZalnovelActivity, so
                    // presenter.activity must be one for this branch.
                    presenter.device.removePermissions(zalnovelActivity);
                    // Both the success code 14 and the failure code 7 go to the activity of
                    // deviceCommands' listener, cast to DevicePresenter, not to
                    // presenter.activity.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(((DevicePresenter) deviceCommands.listener).activity, 14));
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(((DevicePresenter) deviceCommands.listener).activity, 7));
                }
                break;
            case 2:
                ConnectionTarget activityRef2 = presenter.activity;
                boolean passed = false;
                // try the flood test up to five times
                for (int i = 0; i < 5; i++) {
                    // The zero-based attempt index is posted before each try, so the screen sees 0
                    // up to 4.
                    new Handler(Looper.getMainLooper()).post(new StatusUpdateRunnable(i, 0, presenter));
                    try {
                        // Any exception counts as a failed attempt; a call that returns normally
                        // counts as a pass and stops the loop.
                        GPIOrderManager.getInstance((ZalnovelActivity) activityRef2).testIntegration(presenter.device, 0, BleCommandSession.Action.FLOOD);
                        passed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        passed = false;
                    }
                    if (passed) {
                        break;
                    }
                }
                // The result is posted only once, after at most five attempts; passed holds the result
                // of the last attempt.
                if (passed) {
                    // A pass posts code 7, and five failed attempts post code 5.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(activityRef2, 7));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(activityRef2, 5));
                }
                break;
            default:
                ConnectionTarget activityRef3 = presenter.activity;
                try {
                    // The null check on networkParameters comes first so short-circuiting keeps
                    // the .connected read off null. Only a device that supports remote, has remote
                    // set and is connected goes through rebootBle; every other device goes through
                    // GPIOrderManager.reboot.
                    if (presenter.device.networkParameters == null || presenter.device.supportsRemote() == DeviceInfo.SupportLevel.NOT_SUPPORTED || !presenter.device.remote || !presenter.device.networkParameters.connected) {
                        GPIOrderManager.getInstance((Context) activityRef3).reboot(presenter.device, 4);
                    } else {
                        presenter.callbacks.rebootBle((Context) activityRef3, presenter.device);
                    }
                    // Code 11 follows either reboot call; any listed exception posts code 8
                    // instead.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activityRef3, 11));
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | DeviceManager.UnsupportedDeviceException | GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e6) {
                    e6.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(activityRef3, 8));
                }
                break;
        }
    }
}
