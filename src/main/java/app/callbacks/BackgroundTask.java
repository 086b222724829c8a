/*
 * Carries out one setting change chosen by kind, then reports the result through the presenter or
 * the main looper. The constructor stores kind, target and enabled. For kinds 0 and 1, run casts
 * target to a DevicePresenter, calls the library with the device uid and enabled, saves the
 * returned device and passes it to the presenter. For any other kind, run casts target to a
 * LockPresenter, sends a lock command and updates the stored lock. Failures either restore the old
 * device, delete the device data or post an error task.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.clockin.StatusPostTask;
import app.tasks2.RunnableTask;

/**
 * Runs a blocking toggle off the main thread. kind 0 sets the automatic opening, kind 1 the motion, and
 * any other value sets the lock alarm, using enabled as the new value.
 */
public final class BackgroundTask implements Runnable {
    /**
     * New value for the chosen setting. It is copied into bl2 at the start of run and passed
     * unchanged to each library call.
     */
    public final boolean enabled;

    public final int kind;

    /**
     * Must be a DevicePresenter when kind is 0 or 1 and a LockPresenter for every other kind, or
     * the cast in run throws ClassCastException.
     */
    public final Object target;

    public BackgroundTask(int kind, Object target, boolean enabled) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        boolean bl2 = this.enabled;
        switch (this.kind) {
            case 0: {
                DevicePresenter presenter = (DevicePresenter) this.target;
                // The presenter's activity is cast both to ZalnovelActivity for the call and to
                // Context for the database, so it must be both.
                ConnectionTarget view = presenter.activity;
                try {
                    Device device = presenter.callbacks.setOpening((ZalnovelActivity) view, presenter.device.uid, bl2);
                    // The returned device is saved before the presenter receives it, so the stored
                    // copy matches what the screen shows.
                    DatabaseManager.getInstance((Context) view).saveDevice(device);
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // When the library reports that the device does not exist, its local data is
                    // removed instead of the old state being shown again.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // run executes off the main thread, so DeviceSettingsTask2 with kind 5 is
                    // posted to the main looper for this error, and the old device is restored as
                    // well.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 5));
                    presenter.setDevice(presenter.device);
                }
                return;
            }
            case 1: {
                DevicePresenter presenter = (DevicePresenter) this.target;
                ConnectionTarget view = presenter.activity;
                try {
                    // Same flow as case 0, but for the motion setting. Each catch branch mirrors
                    // case 0.
                    Device device = presenter.callbacks.setMotion((ZalnovelActivity) view, presenter.device.uid, bl2);
                    DatabaseManager.getInstance((Context) view).saveDevice(device);
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 5));
                    presenter.setDevice(presenter.device);
                }
                return;
            }
            default: {
                LockPresenter presenter = (LockPresenter) this.target;
                EasyLockConfigRef view = presenter.view;
                LockCommandSender interactor = presenter.helper;
                try {
                    ZalnovelActivity activity = (ZalnovelActivity) view;
                    GowayLock current = presenter.lock;
                    // The command resends the lock's current IR, buzzer and open-speed-brake
                    // values and takes only the alarm value from bl2, so the other lock settings
                    // keep their values.
                    interactor.sendLockCommand(activity, current, current.isIrEnabled, presenter.lock.buzzer, bl2, presenter.lock.openSpeedBrake);
                    // A fresh GowayLock holding just uid and alarm goes to updateDevice, and its
                    // return value replaces presenter.lock.
                    GowayLock lock = new GowayLock();
                    lock.uid = presenter.lock.uid;
                    lock.alarm = bl2;
                    presenter.lock = (GowayLock) DeviceManager.getInstance((Context) view).updateDevice(lock);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new StatusPostTask(4, view));
                } catch (Exception e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new RunnableTask(5, view));
                }
                return;
            }
        }
    }
}
