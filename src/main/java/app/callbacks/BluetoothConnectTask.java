/*
 * Looks up the devices stored under one Bluetooth id and sends one command code to the first of
 * them, retrying the write up to five times. Progress and outcome go to the UI as runnables posted
 * to the main looper: one before each attempt, then one for success, one for failure, or one when
 * no device matches.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;

import java.util.List;

public final class BluetoothConnectTask implements Runnable {

    public final DevicePresenter params;

    public final String bluetoothId;
    public final int commandCode;

    public BluetoothConnectTask(DevicePresenter devicePresenter, String str, int command) {
        params = devicePresenter;
        bluetoothId = str;
        commandCode = command;
    }

    @Override
    public void run() {
        BluetoothConnectTask bluetoothConnectTask = this;
        DevicePresenter devicePresenter = bluetoothConnectTask.params;
        int commandCode = bluetoothConnectTask.commandCode;
        ConnectionTarget activity = devicePresenter.activity;
        List<Device> turnoutDevices = Device.getDevicesByBluetoothId((ZalnovelActivity) activity, bluetoothConnectTask.bluetoothId);
        boolean result = false;
        if (!turnoutDevices.isEmpty()) {
            // Only the first match is used; any other devices under the same id get no command.
            Device device = turnoutDevices.get(0);
            // Up to five attempts, stopping at the first successful write
            for (int i = 0; !(i >= 5 || result); i++) {
                // Posted before each write, with the attempt index i (0 to 4) and 4, so the UI
                // hears of an attempt even if the write then throws.
                new Handler(Looper.getMainLooper()).post(new DeviceConnectTask2(devicePresenter, i, 4));
                try {
                    GPIOrderManager.getInstance((ZalnovelActivity) activity).write(device, commandCode);
                    // A write that returns normally counts as success and ends the loop; any
                    // exception marks this attempt failed and the loop goes on until five are
                    // used.
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            if (result) {
                new Handler(Looper.getMainLooper()).post(new app.callbacks.DeviceSettingsRunnable3(activity, 11));
            } else {
                new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(activity, 12));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(activity, 8));
        }
    }
}
