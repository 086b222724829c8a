/*
 * Carries out device work for a DevicePresenter, chosen by actionId, with slot as the numeric
 * argument. Action 0 sets a timer for slot on the device. Actions 2 and 3 test the integration at
 * slot with LED_DOOR_OPEN or BUTTON_PRESSED, retrying on exceptions. Actions 0, 2 and 3 post
 * DeviceSettingsTask2 to the main looper, with 0 on success or 1 on failure. Action 1 and any
 * other id only set the loading message to the connecting text followed by slot in parentheses.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

public final class DeviceRetryRunnable implements Runnable {
    public final int actionId;
    public final DevicePresenter controller;
    /**
     * slot goes to setTimer and testIntegration and into the loading message; it is not
     * range-checked here.
     */
    public final int slot;

    public DeviceRetryRunnable(DevicePresenter devicePresenter, int slot, int actionId) {
        this.actionId = actionId;
        this.controller = devicePresenter;
        this.slot = slot;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DevicePresenter devicePresenter = this.controller;
        int slot = this.slot;
        switch (this.actionId) {
            case 0: {
                ConnectionTarget activity = devicePresenter.activity;
                try {
                    // activity must be a ZalnovelActivity, and any exception from setTimer becomes
                    // failure result 1 instead of leaving run.
                    devicePresenter.callbacks.setTimer((ZalnovelActivity) activity, slot, devicePresenter.device);
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 1));
                }
                return;
            }
            case 1: {
                ConnectionTarget activity = devicePresenter.activity;
                // For slot 3 this gives the connecting string followed by " (3)".
                String format = String.format("%s (%d)", ((ZalnovelActivity) activity).getString(R.string.connecting), Integer.valueOf(slot));
                ((DeviceSettingsActivity) activity).setLoadingMessage(format);
                return;
            }
            case 2: {
                ConnectionTarget activity = devicePresenter.activity;
                // Up to five attempts, each announced on the main thread
                int attempt = 0;
                boolean succeeded = false;
                while (attempt < 5) {
                    // The attempt index goes to DeviceSettingsTask with code 4 before each try, so
                    // the first post carries 0 and the last possible one 4.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(devicePresenter, attempt, 4));
                    try {
                        GPIOrderManager.getInstance((ZalnovelActivity) activity).testIntegration(devicePresenter.device, slot, BleCommandSession.Action.LED_DOOR_OPEN);
                        succeeded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        succeeded = false;
                    }
                    // The first success ends the loop: a device that answers on the second try
                    // causes exactly two DeviceSettingsTask posts, for attempts 0 and 1.
                    if (succeeded) {
                        break;
                    }
                    attempt++;
                }
                // After five failed tries succeeded is still false and result 1 is posted; earlier
                // failures leave no other trace than their stack traces.
                if (succeeded) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 0));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 1));
                }
                return;
            }
            case 3: {
                ConnectionTarget activity = devicePresenter.activity;
                // Up to five attempts, each announced on the main thread
                int attempt = 0;
                boolean succeeded = false;
                while (attempt < 5) {
                    // Same loop as action 2, but DeviceSettingsTask gets code 2 and the test sends
                    // BUTTON_PRESSED.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(devicePresenter, attempt, 2));
                    try {
                        GPIOrderManager.getInstance((ZalnovelActivity) activity).testIntegration(devicePresenter.device, slot, BleCommandSession.Action.BUTTON_PRESSED);
                        succeeded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        succeeded = false;
                    }
                    if (succeeded) {
                        break;
                    }
                    attempt++;
                }
                if (succeeded) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 0));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 1));
                }
                return;
            }
            default: {
                ConnectionTarget activity = devicePresenter.activity;
                // Any actionId not listed above behaves like action 1 and only updates the loading
                // text.
                String format = String.format("%s (%d)", ((ZalnovelActivity) activity).getString(R.string.connecting), Integer.valueOf(slot));
                ((DeviceSettingsActivity) activity).setLoadingMessage(format);
                return;
            }
        }
    }
}
