/*
 * Runs one device-detail step, chosen by kind, against a shared DeviceInfoPresenter. The
 * presenter's fields (registered, recordingTimer, executor, stream, device, activity, host) are
 * read and replaced in place, so each kind sees whatever an earlier task left there. Background
 * kinds never touch views directly: when they finish or fail, they post a follow-up runnable, such
 * as a dialog update or another task kind, to the main looper. Kinds 3 and 6 work on views
 * themselves and cast host to DeviceInfoActivity.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.device.UnsupportedDevice;

public final class DeviceActionTask5 implements Runnable {
    public final DeviceInfoPresenter target;
    /**
     * Selects the branch in run: 0 tears down streaming, 1 starts recording, 2 updates firmware, 3
     * refreshes the list adapter, 4 marks the device as beacon and creates a trigger, 5 stops or
     * continues, 6 rebuilds the adapter, and any other value queries the lock.
     */
    public final int kind;

    public DeviceActionTask5(DeviceInfoPresenter presenter, int kind) {
        this.kind = kind;
        target = presenter;
    }

    @Override
    public final void run() {
        int currentKind = kind;
        DeviceInfoPresenter presenter = target;
        switch (currentKind) {
            case 0:
                // The registered flag is cleared first, so a second kind-0 run skips the whole
                // teardown.
                if (presenter.registered) {
                    presenter.registered = false;
                    if (presenter.recordingTimer != null) {
                        presenter.recordingTimer.stop();
                    }
                    if (presenter.executor != null) {
                        presenter.executor.shutdown();
                    }
                    if (presenter.stream != null) {
                        presenter.stream.closeConnection();
                        presenter.stream.cancel(true);
                    }
                    if (presenter.activity != null) {
                        // The camera stream call with false is skipped when activity is null, so
                        // the rest of the teardown still completes.
                        presenter.deviceActions.getCameraStream(presenter.activity, presenter.device.uid, false);
                    }
                }
                return;
            case 1:
                // host is read before the try so that both catch blocks can post to it.
                DeviceInfoHost host = presenter.host;
                try {
                    presenter.deviceActions.startVideoRecording(presenter.activity, presenter.device.uid);
                    // The timer is created only after startVideoRecording returns. If that call
                    // fails, recordingTimer keeps its previous value and nothing is posted.
                    CountdownTimer countdown = new CountdownTimer(presenter);
                    presenter.recordingTimer = countdown;
                    // The countdown is started on the main looper, as a CountDownTimer needs one.
                    new Handler(Looper.getMainLooper()).post(countdown::start);
                } catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // Unknown-error and missing-device failures post DeviceInfoRunnable kind 0,
                    // while the recording-limit failure below posts DialogUpdateTask kind 0
                    // instead.
                    new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable(host, 0));
                } catch (com.sylemex.sentiolibrary.managers.DeviceManager.VideoRecordingLimitReached e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DialogUpdateTask(host, 0));
                }
                return;
            case 2:
                try {
                    presenter.deviceActions.updateFirmware(presenter.activity, presenter.device.uid);
                } catch (DeviceManager.UnknownErrorException | DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                com.sylemex.sentiolibrary.models.Device device = presenter.device;
                // The cast throws ClassCastException if host is any other DeviceInfoHost
                // implementation.
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) presenter.host;
                // If the adapter is not a DeviceListAdapter (including null), the refresh is
                // skipped.
                if (deviceInfoActivity.recyclerView.getAdapter() instanceof DeviceListAdapter) {
                    DeviceListAdapter adapter = (DeviceListAdapter) deviceInfoActivity.recyclerView.getAdapter();
                    adapter.device = device;
                    adapter.notifyDataSetChanged();
                }
                return;
            case 4:
                boolean isBeacon = presenter.device.beacon;
                ZalnovelActivity activity = presenter.activity;
                // A device already marked as beacon skips the locate and update step and goes
                // straight to creating the trigger.
                if (!isBeacon) {
                    try {
                        GPIOrderManager.getInstance(activity).locate(presenter.device, 4);
                        // Only uid and beacon are set on this partial device; the result of
                        // updateDevice replaces presenter.device and is then cached through the
                        // activity.
                        UnsupportedDevice d = new UnsupportedDevice();
                        d.uid = presenter.device.uid;
                        d.beacon = true;
                        presenter.device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity).updateDevice(d);
                        presenter.device.cache(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here posts DeviceActionTask8 kind 1 and returns, so no
                        // trigger is created.
                        new Handler(Looper.getMainLooper()).post(new DeviceActionTask8(presenter, 1));
                        return;
                    }
                }
                try {
                    Trigger t = new Trigger();
                    t.locUid = presenter.device.locUid;
                    // The other event kinds are nulled, leaving the localization event as the
                    // trigger's only event.
                    t.deviceEvent = null;
                    t.protectEvent = null;
                    t.timeEvent = null;
                    t.localizationEvent.targetType = Trigger.LocalizationEvent.TargetType.DEVICE;
                    t.localizationEvent.userType = Trigger.LocalizationEvent.UserType.SOMEONE;
                    t.localizationEvent.action = Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME;
                    t.localizationEvent.deviceUid = presenter.device.uid;
                    t.action.type = Trigger.Action.ActionType.DEVICE;
                    t.action.deviceType = presenter.device.type;
                    // The action's device uid is copied from the localization event, so the
                    // trigger acts on the same device it watches.
                    t.action.deviceUid = t.localizationEvent.deviceUid;
                    t.action.status = 2;
                    TriggerManager.getInstance(activity).createTrigger(t);
                    new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable(presenter.host, 1));
                } catch (TriggerManager.UnknownErrorException | LocationManager.RoomNotExistsException | UserManager.UserNotExistsException | DeviceManager.DeviceNotExistsException | TriggerManager.LocationWithoutActiveBrainsException | LocationManager.LocationNotExistException e) {
                    e.printStackTrace();
                    // Each listed failure posts DeviceActionRunnable7 kind 5; success instead
                    // posts DeviceInfoRunnable kind 1 above.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(presenter, 5));
                }
                return;
            case 5:
                // When registered is false, executor is shut down and must be non-null here; while
                // registered, DeviceActionTask8 kind 2 runs on a new thread.
                if (!presenter.registered) {
                    presenter.executor.shutdown();
                } else {
                    new Thread(new DeviceActionTask8(presenter, 2)).start();
                }
                return;
            case 6:
                DeviceInfoActivity activity2 = (DeviceInfoActivity) presenter.host;
                activity2.dismissLoading();
                activity2.setupAdapter();
                return;
            default:
                DeviceActions deviceCache2 = presenter.deviceActions;
                ZalnovelActivity activity3 = presenter.activity;
                try {
                    // presenter.device is cast to GowayLock, so this branch needs a lock device; a
                    // ClassCastException is not among the caught types.
                    GowayLock lock = deviceCache2.queryLock(activity3, (GowayLock) presenter.device);
                    // The queried lock is given the presenter's uid so that updateDevice below
                    // targets the same device.
                    lock.uid = presenter.device.uid;
                    // readLock returns the calibration state (reply byte 3) in openCount; 2 is
                    // "calibrated", as for GPIOrderManager.calibrate.
                    if (util.ActionType.isEqual(2, lock.openCount)) {
                        // raise the lock power by 10%, kept within 70..127
                        int power = Math.min(Math.max(70, (int) (lock.lockPower * 1.1F)), 127);
                        // Example: lockPower 50 gives 55, raised to 70; 100 gives 110; 120 gives
                        // 132, capped at 127.
                        try {
                            deviceCache2.setLockState(activity3, (GowayLock) presenter.device, power);
                            // lockPower is changed only when setLockState succeeds; on failure the
                            // old power is kept and still stored by updateDevice.
                            lock.lockPower = power;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        presenter.device = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activity3).updateDevice(lock);
                        // After the update, DeviceInfoRunnable2 kind 6 is posted and the method
                        // returns, skipping the fallback post below.
                        new Handler(Looper.getMainLooper()).post(new DeviceInfoRunnable2(presenter, 6));
                        return;
                    }
                } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException | DeviceManager.UnknownErrorException | LocationManager.RoomNotExistsException | DeviceManager.DeviceNotExistsException | com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                }
                // Reached when openCount is not 2 or when a listed exception was caught.
                new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable3(presenter, 3));
        }
    }
}
