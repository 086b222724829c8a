/*
 * Runs one device-screen action for a DeviceInfoPresenter, picked by actionType. Branches 0, 1, 5
 * and the default do device, network or database work. Branches 2, 3, 4 and 6 touch
 * DeviceInfoActivity views or show toasts, so they need the main thread. The background branches
 * report back by posting another runnable to the main looper. The lock read posts DeviceInfoTask
 * 3, a failed garage conversion posts DeviceActionRunnable5 with -1, and thermostat programming
 * posts DeviceInfoRunnable2 with 4 on success or 2 on failure.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.DeviceProgrammingManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import app.requests.ThermostatProgramming;

import java.util.Objects;

public final class DeviceActionRunnable implements Runnable {

    /**
     * 0 checks the device, 1 programs the thermostat, 2 to 4 and 6 update the screen, 5 turns the
     * device into a garage access, and any other value reads the lock.
     */
    public final int actionType;

    public final DeviceInfoPresenter target;

    public DeviceActionRunnable(final DeviceInfoPresenter target, final int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void run() {
        final int n = this.actionType;
        final DeviceInfoPresenter target = this.target;
        switch (n) {
            default: {
                target.getClass();
                try {
                    final DeviceActions deviceActions = target.deviceActions;
                    final ZalnovelActivity activity = target.activity;
                    // The GowayLock cast is inside the try, but ClassCastException is not caught.
                    // A device that is not a lock therefore ends the run without the post below.
                    final GowayLock lock = (GowayLock) target.device;
                    deviceActions.getClass();
                    GPIOrderManager.getInstance(activity).readLock(lock, 7, 0);
                }
                catch (GPIOrderManager.UnknownErrorException ex2) {
                    ex2.printStackTrace();
                }
                catch (BluetoothManager.BluetoothInitializationException ex) {
                    ex.printStackTrace();
                }
                // Posted after a successful read or after either caught exception.
                final Handler handler = new Handler(Looper.getMainLooper());
                final DeviceInfoHost host = target.host;
                Objects.requireNonNull(host);
                handler.post(new DeviceInfoTask(host, 3));
                return;
            }
            case 6: {
                ((DeviceInfoActivity)target.host).clearAdapterSelection();
                return;
            }
            case 5: {
                // Example: a description holding the localized access-door text gets the
                // easy-parking text in its place, and one without it is kept unchanged.
                final String string = target.activity.getString(R.string.access_door);
                final String string2 = target.activity.getString(R.string.easy_parking);
                final DeviceUidParams deviceUidParams = new DeviceUidParams(target);
                deviceUidParams.desc = target.device.desc.replace(string, string2);
                // Garage access: vehicles enter and exit OPEN, walkers exit OPEN, and walkers
                // entering are asked (ASK).
                deviceUidParams.accessType = Device.AccessType.GARAGE;
                final Device.AccessMode open = Device.AccessMode.OPEN;
                deviceUidParams.accessEntryVehicle = open;
                deviceUidParams.accessExitVehicle = open;
                deviceUidParams.accessEntryWalk = Device.AccessMode.ASK;
                deviceUidParams.accessExitWalk = open;
                try {
                    target.deviceActions.getClass();
                    // The local save happens only after the remote update returns a device. The
                    // presenter then reloads and reruns its initial checks. Any of the four caught
                    // exceptions skips all of this and posts DeviceActionRunnable5 with -1.
                    final Device device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(target.activity).updateDevice(deviceUidParams);
                    DatabaseManager.getInstance(target.activity).saveDevice(device);
                    target.refresh();
                    target.runInitialChecks();
                }
                catch (DeviceManager.UnknownErrorException | LocationManager.RoomNotExistsException |
                       DeviceManager.DeviceNotExistsException | com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException ex3) {
                    ex3.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(target, -1));
                }
                return;
            }
            case 4: {
                ((DeviceInfoActivity)target.host).dismissLoading();
                Toast.makeText((Context)target.activity, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            }
            case 3: {
                final String desc = target.device.desc;
                final DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity)target.host;
                deviceInfoActivity.getClass();
                // The already-inside-barriers message is filled with the device's description.
                Toast.makeText((Context)deviceInfoActivity, (CharSequence)deviceInfoActivity.getString(R.string.error_582_already_inside_barriers, new Object[] { desc }), Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                final DeviceInfoActivity deviceInfoActivity2 = (DeviceInfoActivity)target.host;
                deviceInfoActivity2.dismissLoading();
                deviceInfoActivity2.setupAdapter();
                return;
            }
            case 1: {
                final DeviceActions deviceCache2 = target.deviceActions;
                final ZalnovelActivity activity2 = target.activity;
                try {
                    // The programming is fetched first, then sent. A failure in either step posts
                    // 2, and a completed send posts 4.
                    final ThermostatProgramming thermostatProgramming = deviceCache2.getThermostatProgramming(activity2, target.device.uid);
                    try {
                        deviceCache2.programThermostat(activity2, target.device, thermostatProgramming);
                        new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable2(target, 4));
                    }
                    catch (DeviceProgrammingManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException | BluetoothManager.InvalidBluetoothKeyException ex4) {
                        ex4.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable2(target, 2));
                    }
                }
                catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException ex5) {
                    ex5.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable2(target, 2));
                }
                return;
            }
            case 0: {
                target.getClass();
                try {
                    final Device device2 = target.device;
                    // A null device is skipped. Check errors are only printed, and nothing is
                    // posted back.
                    if (device2 != null) {
                        target.deviceActions.checkDevice(target.activity, device2);
                    }
                }
                catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
