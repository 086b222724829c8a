/*
 * Runs one device operation chosen by kind and reports each outcome by posting a runnable to a
 * Handler on the main looper rather than touching the UI directly. Kinds 0 and 2 read from the
 * lock through GPIOrderManager with up to five attempts. Kind 1 starts a single Wi-Fi scan, and
 * kind 3 makes five attempts that never succeed. Any other kind reboots the device. The presenter
 * supplies the activity, device and command callbacks that every branch reads.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.actions.ActionTask;

public final class ConnectRunnable implements Runnable{

    public final DevicePresenter presenter;
    /**
     * Selects the branch in run: 0, 1, 2 and 3 have their own cases, and every other value,
     * negatives included, falls to the reboot branch.
     */
    public final int kind;

    public ConnectRunnable(DevicePresenter dev, int kind) {
        this.kind = kind;
        presenter = dev;
    }

    @Override
    public final void run() {

        DevicePresenter devicePresenter;
        switch(this.kind) {
            case 0:
                devicePresenter = this.presenter;
                ConnectionTarget lockActivity = devicePresenter.activity;
                GowayLock lock = null;

                // Up to five attempts, numbered 0 to 4, with no delay between them; a progress
                // runnable carrying the attempt index is posted before each read is made.
                for(int attempt = 0; attempt < 5; ++attempt) {
                    (new Handler(Looper.getMainLooper())).post(new DeviceTaskRunnable(attempt, 1, devicePresenter));

                    boolean success;
                    try {
                        // A target that is not a ZalnovelActivity throws ClassCastException here,
                        // which the catch below counts as a failed attempt.
                        ZalnovelActivity activity = (ZalnovelActivity)lockActivity;
                        GPIOrderManager manager = GPIOrderManager.getInstance(activity);
                        lock = manager.readLock(devicePresenter.device, 3, 0);
                        success = true;
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                    }

                    // Success posts the lock that was read and leaves the loop, so the
                    // last-attempt check below is reached only after a failure.
                    if (success) {
                        (new Handler(Looper.getMainLooper())).post(new ActionTask(8, devicePresenter, lock));
                        break;
                    }

                    // True only when the fifth read, attempt 4, also threw, so the failure
                    // runnable is posted at most once.
                    if (attempt == 4) {
                        (new Handler(Looper.getMainLooper())).post(new DeviceSettingsTask2(lockActivity, 4));
                    }
                }

                return;
            case 1:
                devicePresenter = this.presenter;
                ConnectionTarget wifiActivity = devicePresenter.activity;

                // A single try with no retry: the success runnable is posted only after scanWifi
                // returns, and any exception, including a failed Context cast, posts the failure
                // runnable instead.
                try {
                    DeviceCommands commands = devicePresenter.callbacks;
                    commands.scanWifi((Context) wifiActivity, devicePresenter.device);
                    (new Handler(Looper.getMainLooper())).post(new DeviceSettingsRunnable2(wifiActivity, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                    (new Handler(Looper.getMainLooper())).post(new DeviceSettingsRunnable3(wifiActivity, 3));
                }

                return;
            case 2:
                devicePresenter = this.presenter;
                ConnectionTarget commandActivity = devicePresenter.activity;

                for(int attempt = 0; attempt < 5; ++attempt) {
                    (new Handler(Looper.getMainLooper())).post(new DeviceRetryRunnable(devicePresenter, attempt, 1));

                    boolean success;
                    try {
                        ZalnovelActivity activity = (ZalnovelActivity)commandActivity;
                        GPIOrderManager manager = GPIOrderManager.getInstance(activity);
                        // The returned lock is discarded; only whether readLock throws decides
                        // success.
                        manager.readLock(devicePresenter.device, 8, 0);
                        success = true;
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                    }

                    if (success) {
                        (new Handler(Looper.getMainLooper())).post(new DeviceSettingsTask2(commandActivity, 7));
                        break;
                    }

                    if (attempt == 4) {
                        (new Handler(Looper.getMainLooper())).post(new DeviceSettingsRunnable(commandActivity, 5));
                    }
                }

                return;
            case 3:
                ConnectionTarget temperatureActivity = this.presenter.activity;

                // Each attempt posts progress and then fails, so the attempt-4 branch always runs
                // and posts the failure runnable exactly once.
                for(int attempt = 0; attempt < 5; ++attempt) {
                    (new Handler(Looper.getMainLooper())).post(new DeviceConnectTask2(this.presenter, attempt, 3));

                    try {
                        // Not supported for this device type, so every attempt fails
                        throw new UnsupportedOperationException();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (attempt == 4) {
                            (new Handler(Looper.getMainLooper())).post(new SettingsActionRunnable(temperatureActivity, 9));
                        }
                    }
                }

                return;
            default:
                devicePresenter = this.presenter;
                ConnectionTarget rebootActivity = devicePresenter.activity;

                try {
                    // Remote commands are used only when the device is remote and its network
                    // parameters allow them; otherwise the reboot goes through the local
                    // GPIOrderManager.
                    if (devicePresenter.device.remote && devicePresenter.device.networkParameters.remoteCommands) {
                        DeviceCommands commands = devicePresenter.callbacks;
                        commands.rebootBrain((ZalnovelActivity) rebootActivity, devicePresenter.device.uid);
                    } else {
                        GPIOrderManager manager = GPIOrderManager.getInstance((ZalnovelActivity) rebootActivity);
                        manager.reboot(devicePresenter.device, 7);
                    }

                    (new Handler(Looper.getMainLooper())).post(new SettingsActionRunnable(rebootActivity, 15));
                } catch (DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // This handler is checked before the general one, so a missing device deletes
                    // its stored data and posts no result runnable.
                    devicePresenter.deleteDeviceData();
                } catch (Exception e) {
                    // Any other failure, including a failed cast of the activity, posts the error
                    // runnable.
                    e.printStackTrace();
                    (new Handler(Looper.getMainLooper())).post(new SettingsActionRunnable2(rebootActivity, 11));
                }

                return;
        }
    }
}
