/*
 * Runs one of five device actions chosen by the action code, against the presenter's device and
 * activity. Code 0 clears the device's keys and service and then either factory-resets it or
 * disables it and deletes its data; code 1 reboots it over one of two paths. Both of these report
 * results by posting runnables to the main looper. Codes 2, 3 and any other code touch the
 * settings activity and show a Toast directly, so for them run must be called on the main thread.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import app.device.BrainDevice;

public final class DeviceActionTask implements Runnable {

    public final int action;
    public final DevicePresenter args;

    public DeviceActionTask(DevicePresenter params, int id) {
        action = id;
        args = params;
    }

    @Override
    public void run() {
        int id = action;
        DevicePresenter presenter = args;

        ConnectionTarget settingsView;

        switch (id) {
            case 0:
                DeviceCommands connectionCallbacks;
                Context aContext;
                settingsView = presenter.activity;

                connectionCallbacks = presenter.callbacks;
                aContext = (Context) settingsView;
                try {
                    // The device's keys are removed and its kit service reset first (the same first
                    // step as DeviceActionTask2 case 0). If either throws, the outer catch posts
                    // the failure and no reset or delete happens.
                    connectionCallbacks.removeKeys(aContext, presenter.device);
                    connectionCallbacks.resetService(aContext, presenter.device);

                    // The choice is made by ordinal, so reordering the type enum changes which
                    // device types take the factory reset. Ordinals 22, 29, 39 and 45 go through
                    // the order manager; every other type is disabled through the callbacks and
                    // its data deleted.
                    switch (presenter.device.type.ordinal()) {
                        case 22:
                        case 29:
                        case 39:
                        case 45:
                            GPIOrderManager.getInstance(aContext).resetFactory(presenter.device);
                            break;

                        default:
                            try {
                                String uid = presenter.device.uid;
                                BeaconDevice device = presenter.device;
                                boolean isBrain = device instanceof BrainDevice;

                                // The last argument is true only when the presenter's device is a
                                // BrainDevice.
                                connectionCallbacks.setDeviceEnabled(aContext, uid, isBrain);
                            } catch (DeviceManager.DeviceNotExistsException e) {
                                // A device that no longer exists is only logged, and the code
                                // still falls through to deleteDeviceData.
                                e.printStackTrace();
                            } catch (DeviceManager.UnknownErrorException e2) {
                                e2.printStackTrace();
                                // An unknown error posts DeviceSettingsRunnable with 1 and breaks
                                // before deleteDeviceData, so the device's data is kept.
                                new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(settingsView, 1));
                                break;
                            }
                            presenter.deleteDeviceData();
                            break;
                    }
                } catch (GPIOrderManager.UnknownErrorException | FailureDeviceActionException | BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    // Any of the three exceptions from the key, service or factory-reset calls
                    // ends case 0 here with DeviceSettingsTask2 and 1.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(settingsView, 1));
                }
                break;
            case 1:
                DeviceCommands connectionCallbacks2;
                Context aContext2;
                Device device;
                settingsView = presenter.activity;

                try {
                    connectionCallbacks2 = presenter.callbacks;
                    aContext2 = (Context) settingsView;

                    device = presenter.device;
                    Device.NetworkParameters nodo = device.networkParameters;

                    // The BLE reboot through the callbacks is used only when the device has
                    // network parameters, supports remote access, has its remote flag set and is
                    // connected; failing any of these, the order manager reboots it with 7. The
                    // null check comes first so the later reads of networkParameters cannot meet
                    // null. Example: a remote-capable device whose networkParameters.connected is
                    // false is rebooted through the order manager.
                    if (nodo == null || device.supportsRemote() == DeviceInfo.SupportLevel.NOT_SUPPORTED || !presenter.device.remote || !(device = presenter.device).networkParameters.connected) {
                        GPIOrderManager orderManager = GPIOrderManager.getInstance(aContext2);
                        orderManager.reboot(presenter.device, 7);
                    } else {
                        connectionCallbacks2.rebootBle(aContext2, device);
                    }
                    // Whichever path rebooted the device, success posts DeviceSettingsRunnable3
                    // with 10.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(settingsView, 10));
                } catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException | com.sylemex.sentiolibrary.managers.DeviceManager.UnsupportedDeviceException | GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    // A failure on either path posts SettingsActionRunnable with 11 instead, and
                    // no success runnable is posted.
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(settingsView, 11));
                }
                break;
            case 2:
                settingsView = presenter.activity;

                ((DeviceSettingsActivity) settingsView).hideLoading();
                // Loading is hidden before the not-exist message is shown.
                Toast.makeText((Context) settingsView, R.string.error_203_device_not_exist, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Device device2 = presenter.device;
                DeviceSettingsActivity uSettingsView = (DeviceSettingsActivity) presenter.activity;

                // The activity receives the presenter's current device object.
                uSettingsView.updateDevice(device2);
                break;
            default:
                settingsView = presenter.activity;

                ((DeviceSettingsActivity) settingsView).showDeviceNotFound();
                break;
        }
    }
}
