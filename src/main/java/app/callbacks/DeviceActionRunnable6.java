/*
 * Runs one of six device operations for a DevicePresenter, chosen by the action code given at
 * construction, and reports each outcome by posting a runnable to the main looper. Case 0 performs
 * a factory reset before calling setDeviceEnabled and deleting the device's data, and the default
 * case does the same without the reset. Case 1 checks Wi-Fi status, and case 5 sends a pulse to a
 * lock and forwards the returned counter. Cases 2 to 4 share one retry pattern: up to five
 * attempts, a progress runnable posted before each attempt, and then a single success or failure
 * runnable once the loop ends.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.background.TaskRunnable;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import app.device.BrainDevice;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

public final class DeviceActionRunnable6 implements Runnable {
    public final int action;
    public final DevicePresenter state;

    public DeviceActionRunnable6(DevicePresenter devicePresenter, int i) {
        this.action = i;
        this.state = devicePresenter;
    }

    @Override 
    public final void run() {
        int i = this.action;
        DevicePresenter devicePresenter = this.state;
        switch (i) {
            case 0:
                DeviceCommands deviceCommands = devicePresenter.callbacks;
                ConnectionTarget connectionTarget = devicePresenter.activity;
                try {
                    // The factory reset comes first; setDeviceEnabled and deleteDeviceData run
                    // only if the reset returns without throwing.
                    GPIOrderManager.getInstance((Context) connectionTarget).resetFactory(devicePresenter.device);
                    // The third argument is true only when the device is a BrainDevice.
                    deviceCommands.setDeviceEnabled((Context) connectionTarget, devicePresenter.device.uid, devicePresenter.device instanceof BrainDevice);
                    devicePresenter.deleteDeviceData();
                    return;
                } catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(connectionTarget, 2));
                    return;
                } catch (DeviceManager.UnknownErrorException e2) {
                    e2.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(connectionTarget, 5));
                    return;
                } catch (DeviceManager.DeviceNotExistsException e3) {
                    // A device the manager reports as not existing is still treated as finished,
                    // so its local data is deleted just as on success.
                    e3.printStackTrace();
                    devicePresenter.deleteDeviceData();
                    return;
                }
            case 1:
                ConnectionTarget connectionTarget2 = devicePresenter.activity;
                try {
                    // The success runnable is posted only if checkWifiStatus returns without
                    // throwing; the two catch blocks post different runnables for the two kinds of
                    // failure.
                    devicePresenter.callbacks.checkWifiStatus((Context) connectionTarget2, devicePresenter.device);
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(connectionTarget2, 7));
                    return;
                } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e4) {
                    e4.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(connectionTarget2, 10));
                    return;
                } catch (GPIOrderManager.WifiStatusErrorException e5) {
                    e5.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(connectionTarget2, 8));
                    return;
                }
            case 2:
                boolean rebooted = false;
                int i2 = 0;
                ConnectionTarget connectionTarget3;
                while (true) {
                    // This is assigned before the bound check so that it is definitely assigned
                    // when the loop exits through either break, and it can be used after the loop.
                    connectionTarget3 = devicePresenter.activity;
                    if (i2 >= 5) {
                        break;
                    }
                    // The attempt index is posted before each try, so the main thread is told
                    // about attempts 0 through 4 as they start.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(devicePresenter, i2, 1));
                    try {
                        // If callbacks were null, getClass() would throw inside the try, so that
                        // case counts as a failed attempt like any other exception.
                        devicePresenter.callbacks.getClass();
                        GPIOrderManager.getInstance((ZalnovelActivity) connectionTarget3).reboot(devicePresenter.device, 7);
                        rebooted = true;
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        rebooted = false;
                    }
                    if (rebooted) {
                        break;
                    }
                    i2++;
                }
                // Trace: if the first two reboots throw and the third succeeds, progress is posted
                // for 0, 1 and 2 and then the success runnable; if all five throw, i2 ends at 5
                // and the failure runnable is posted.
                if (rebooted) {
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(connectionTarget3, 7));
                } else {
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(connectionTarget3, 4));
                }
                return;
            case 3:
                boolean accelerometerPassed = false;
                int i3 = 0;
                ConnectionTarget connectionTarget4;
                while (true) {
                    connectionTarget4 = devicePresenter.activity;
                    if (i3 >= 5) {
                        break;
                    }
                    new Handler(Looper.getMainLooper()).post(new SettingsTask(i3, 2, devicePresenter));
                    try {
                        devicePresenter.callbacks.getClass();
                        // This follows the same five-attempt pattern as the reboot case, but runs
                        // the ACCELEROMETER integration test.
                        GPIOrderManager.getInstance((ZalnovelActivity) connectionTarget4).testIntegration(devicePresenter.device, 0, BleCommandSession.Action.ACCELEROMETER);
                        accelerometerPassed = true;
                    } catch (Exception e7) {
                        e7.printStackTrace();
                        accelerometerPassed = false;
                    }
                    if (accelerometerPassed) {
                        break;
                    }
                    i3++;
                }
                if (accelerometerPassed) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(connectionTarget4, 6));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(connectionTarget4, 9));
                }
                return;
            case 4:
                boolean thPassed = false;
                int i4 = 0;
                ConnectionTarget connectionTarget5;
                while (true) {
                    connectionTarget5 = devicePresenter.activity;
                    if (i4 >= 5) {
                        break;
                    }
                    new Handler(Looper.getMainLooper()).post(new DeviceConnectTask(devicePresenter, i4, 1));
                    try {
                        devicePresenter.callbacks.getClass();
                        // The same pattern again, with the TH integration test; each of the three
                        // retry cases posts its own progress runnable class.
                        GPIOrderManager.getInstance((ZalnovelActivity) connectionTarget5).testIntegration(devicePresenter.device, 0, BleCommandSession.Action.TH);
                        thPassed = true;
                    } catch (Exception e8) {
                        e8.printStackTrace();
                        thPassed = false;
                    }
                    if (thPassed) {
                        break;
                    }
                    i4++;
                }
                if (thPassed) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(connectionTarget5, 10));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(connectionTarget5, 1));
                }
                return;
            case 5:
                ConnectionTarget connectionTarget6 = devicePresenter.activity;
                try {
                    // The counter returned by pulseLock is passed to the main thread inside the
                    // TaskRunnable; only UnsupportedOperationException is turned into the failure
                    // runnable here.
                    GowayLock.IrCounter pulseLock = devicePresenter.callbacks.pulseLock((Context) connectionTarget6, devicePresenter.device);
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(2, devicePresenter, pulseLock));
                    return;
                } catch (UnsupportedOperationException e9) {
                    e9.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(connectionTarget6, 3));
                    return;
                }
            default:
                ConnectionTarget connectionTarget7 = devicePresenter.activity;
                try {
                    // These are the same steps as case 0 without the factory reset; the cast
                    // requires the activity to be a ZalnovelActivity.
                    devicePresenter.callbacks.setDeviceEnabled((ZalnovelActivity) connectionTarget7, devicePresenter.device.uid, devicePresenter.device instanceof BrainDevice);
                    devicePresenter.deleteDeviceData();
                    return;
                } catch (DeviceManager.UnknownErrorException e10) {
                    e10.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(connectionTarget7, 9));
                    return;
                } catch (DeviceManager.DeviceNotExistsException e11) {
                    // As in case 0, a device reported as missing still has its local data deleted.
                    e11.printStackTrace();
                    devicePresenter.deleteDeviceData();
                    return;
                }
        }
    }
}
