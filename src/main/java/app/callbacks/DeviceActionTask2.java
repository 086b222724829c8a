/*
 * Runs one of several device operations, chosen by the action code, on the owning presenter's
 * device, activity and command callbacks. Actions 0 and 1 make blocking device or backend calls
 * and reach the UI only by posting runnables to the main looper, so they suit a worker thread.
 * Action 2 touches a view and a Toast directly, so it must run on the main thread. Results go back
 * through the presenter's setDevice or deleteDeviceData, and each failure is printed and turned
 * into a posted UI notice.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.device.BrainDevice;

import java.util.Objects;

public final class DeviceActionTask2 implements Runnable {

    /**
     * Selects the branch in run: 0 removes keys and then disables or unlinks the device, 1 clears
     * the BLE inhibition, 2 reports a finished update, and any other value reads a lock.
     */
    public final int action;
    public final DevicePresenter owner;

    public DeviceActionTask2(DevicePresenter devicePresenter, int action) {
        this.action = action;
        this.owner = devicePresenter;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ConnectionTarget activityRef2 = this.owner.activity;
                DeviceCommands deviceCallbacks = this.owner.callbacks;
                try {
                    // Keys are removed before the device is disabled or unlinked; if this call
                    // fails with one of the exceptions caught at the end, nothing after it runs
                    // and the error notice is posted instead.
                    deviceCallbacks.removeKeys((Context) activityRef2, this.owner.device);
                    int ordinal = this.owner.device.type.ordinal();
                    // these device types go to the order manager instead of being disabled and deleted
                    if (ordinal != 22 && ordinal != 29 && ordinal != 39 && ordinal != 45) {
                        try {
                            Context context = (Context) activityRef2;
                            String str = this.owner.device.uid;
                            // The third argument is true only when the device is a BrainDevice.
                            deviceCallbacks.setDeviceEnabled(context, str, this.owner.device instanceof BrainDevice);
                        } catch (DeviceManager.UnknownErrorException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(activityRef2, 1));
                            return;
                        } catch (DeviceManager.DeviceNotExistsException e) {
                            e.printStackTrace();
                        }
                        this.owner.deleteDeviceData();
                    } else {
                        Context context = (Context) activityRef2;
                        Device device = this.owner.device;
                        deviceCallbacks.getClass();
                        GPIOrderManager.getInstance(context).unlinkDevice(device);
                    }
                } catch (FailureDeviceActionException | GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(activityRef2);
                    handler.post(new DeviceSettingsTask2(activityRef2, 2));
                    return;
                }
                return;
            case 1:
                ConnectionTarget activityRef3 = this.owner.activity;
                try {
                    // The backend returns the updated device, which is stored in the local
                    // database before the presenter is given it.
                    Device updatedDevice = this.owner.callbacks.clearBleInhibitionUid((ZalnovelActivity) activityRef3, this.owner.device.uid);
                    DatabaseManager.getInstance((Context) activityRef3).saveDevice(updatedDevice);
                    this.owner.setDevice(updatedDevice);
                    return;
                } catch (LocationManager.RoomNotExistsException | com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    this.owner.setDevice(this.owner.device);
                    return;
                } catch (DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    this.owner.deleteDeviceData();
                    return;
                } catch (DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(activityRef3, 7));
                    this.owner.setDevice(this.owner.device);
                    return;
                }
            case 2:
                ConnectionTarget activityRef4 = this.owner.activity;
                ((DeviceSettingsActivity) activityRef4).hideLoading();
                Toast.makeText((Context) activityRef4, R.string.updated, Toast.LENGTH_SHORT).show();
                return;
            default:
                DeviceCommands deviceCallbacks2 = this.owner.callbacks;
                ZalnovelActivity zalnovelActivity = (ZalnovelActivity) this.owner.activity;
                Device device = this.owner.device;
                deviceCallbacks2.getClass();
                // Only GowayLock devices are read; for any other device this action does nothing.
                if (device instanceof GowayLock) {
                    try {
                        GPIOrderManager.getInstance(zalnovelActivity).readLock(device, 2, 0);
                        return;
                    } catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
                        e.printStackTrace();
                        // The failure notice is routed through the callbacks' listener, which must
                        // be a DevicePresenter, rather than through this task's owner.
                        DevicePresenter statusView = (DevicePresenter) deviceCallbacks2.listener;
                        statusView.getClass();
                        Handler handler2 = new Handler(Looper.getMainLooper());
                        ConnectionTarget activityRef5 = statusView.activity;
                        Objects.requireNonNull(activityRef5);
                        handler2.post(new DeviceSettingsTask2(activityRef5, 16));
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
