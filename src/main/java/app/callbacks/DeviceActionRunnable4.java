/*
 * Runs one device settings change chosen by an int action, using the presenter passed as payload
 * and the boolean value stored in the buzzer field. Actions 0, 1 and 2 call the presenter's
 * callbacks to set lock opening, remote access or notifications; every other action sends a lock
 * command through a LockPresenter's helper and then updates a GowayLock. After a success, the
 * changed device is saved and handed back to the presenter. After a failure, the old device is set
 * again, or the device's data is deleted when the device no longer exists, or an error task is
 * posted. All UI follow-ups are posted to the main looper, so they run on the UI thread whichever
 * thread runs this.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.device.BrainDevice;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class DeviceActionRunnable4 implements Runnable {
    public final int action;
    public final Object payload;
    /**
     * The boolean sent as the new setting in every action; for the lock action it is also written
     * to the update as buzzer.
     */
    public final boolean buzzer;

    public DeviceActionRunnable4(int mode, Object target, boolean buzzer) {
        this.action = mode;
        this.payload = target;
        this.buzzer = buzzer;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                var presenter = (DevicePresenter) payload;
                final ConnectionTarget activity = presenter.activity;
                try {
                    // The call returns the updated device, which is saved to the database before
                    // the presenter receives it.
                    var blength = presenter.callbacks.setLockOpening((Context) activity, presenter.device, buzzer);
                    DatabaseManager.getInstance((Context) activity).saveDevice(blength);
                    presenter.setDevice(blength);
                    // Code 0 goes to the success path; the Bluetooth and GPI failures below post
                    // the same task with code 1.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 0));
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // Setting the unchanged device again puts the presenter back in its state from
                    // before the failed change.
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // When the device no longer exists, its data is deleted instead of being
                    // restored.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(activity, 0));
                    presenter.setDevice(presenter.device);
                } catch (GPIOrderManager.UnknownErrorException |
                         BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 1));
                    presenter.setDevice(presenter.device);
                }
                break;
            case 1:
                var presenter3 = (DevicePresenter) payload;
                final ConnectionTarget activity3 = presenter3.activity;
                try {
                    // Unlike actions 0 and 2, no device is returned here, and nothing is saved or
                    // set on success.
                    presenter3.callbacks.setRemote((ZalnovelActivity) activity3, presenter3.device.uid, buzzer);
                } catch (DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // Enabling remote access without a brain posts code 8 instead of restoring the
                    // device.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity3, 8));
                } catch (LocationManager.RoomNotExistsException e) {
                    e.printStackTrace();
                    presenter3.setDevice(presenter3.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    presenter3.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(activity3, 6));
                    presenter3.setDevice(presenter3.device);
                }
                break;
            case 2:
                var presenter2 = (DevicePresenter) payload;
                final ConnectionTarget activity2 = presenter2.activity;
                try {
                    // Tells setNotification whether the device is a BrainDevice.
                    final var bBrainLinked = presenter2.device instanceof BrainDevice;
                    var blength2 = presenter2.callbacks.setNotification((ZalnovelActivity) activity2,
                            presenter2.device.uid, buzzer, bBrainLinked);
                    DatabaseManager.getInstance((Context) activity2).saveDevice(blength2);
                    presenter2.setDevice(blength2);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter2.setDevice(presenter2.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    presenter2.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(activity2, 12));
                    presenter2.setDevice(presenter2.device);
                }
                break;
            default:
                var presenter4 = (LockPresenter) payload;
                final EasyLockConfigRef config = presenter4.view;
                final LockCommandSender helper = presenter4.helper;
                try {
                    helper.sendLockCommand((ZalnovelActivity) config, presenter4.lock, presenter4.lock.isIrEnabled,
                            buzzer, presenter4.lock.alarm, presenter4.lock.openSpeedBrake);
                    // Only the uid and buzzer are filled in this GowayLock; the device returned by
                    // updateDevice replaces the presenter's lock.
                    final var ref = new GowayLock();
                    ref.uid = presenter4.lock.uid;
                    ref.buzzer = buzzer;
                    presenter4.lock = (GowayLock) DeviceManager.getInstance((Context) config).updateDevice(ref);
                    new Handler(Looper.getMainLooper()).post(new app.clockin.TaskRunnable(5, config));
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new EasyLockConfigTask(config, 8));
                }
                break;
        }
    }

}
