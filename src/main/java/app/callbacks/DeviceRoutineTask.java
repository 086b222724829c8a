/*
 * Applies one setting change chosen by mode and reflects the outcome in the presenter or view:
 * mode 0 sets disable-control access on a device, mode 1 sets restrict exit, and any other mode
 * turns protection of a location on or off. The device modes send the change, store or cache the
 * returned device and apply it, while their error handlers re-apply the previous device, delete
 * the local device data, or post an error message. Steps that touch the UI are posted to the main
 * looper.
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
import com.sylemex.sentiolibrary.models.Location;

import app.device.UnsupportedDevice;
import app.protect.LocationTaskHolder;
import app.protect.ProtectView;
import app.tasks3.InvitationsLoadTask;
import app.tasks2.RunnableTask;

public final class DeviceRoutineTask implements Runnable {
    public final int mode;
    /**
     * The requested new value of the setting; true turns it on.
     */
    public final boolean enable;
    public final Object target;

    public DeviceRoutineTask(int mode, Object obj, boolean enable) {
        this.mode = mode;
        this.target = obj;
        this.enable = enable;
    }

    @Override
    public final void run() {
        boolean enable = this.enable;
        Object alias = this.target;
        switch (this.mode) {
            case 0:
                DevicePresenter deviceSettingsPresenter = (DevicePresenter) alias;
                ConnectionTarget deviceSettingsActivity = deviceSettingsPresenter.activity;
                try {
                    // The returned device is saved to the local database before it replaces the
                    // presenter's device.
                    Device saveDevice = deviceSettingsPresenter.callbacks.setDisableControlAccess((ZalnovelActivity) deviceSettingsActivity, deviceSettingsPresenter.device.uid, enable);
                   DatabaseManager.getInstance((Context) deviceSettingsActivity).saveDevice(saveDevice);
                    deviceSettingsPresenter.setDevice(saveDevice);
                    return;
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    // These failures re-apply the unchanged device, so the presenter keeps showing
                    // the setting as it was.
                    e.printStackTrace();
                    deviceSettingsPresenter.setDevice(deviceSettingsPresenter.device);
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                    // When the device no longer exists, its local data is deleted instead of
                    // re-applied.
                    e2.printStackTrace();
                    deviceSettingsPresenter.deleteDeviceData();
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e3) {
                    e3.printStackTrace();
                    // An unknown error also posts an error message on the main thread before
                    // re-applying the device.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(deviceSettingsActivity, 3));
                    deviceSettingsPresenter.setDevice(deviceSettingsPresenter.device);
                    return;
                }
            case 1:
                DevicePresenter deviceSettingsPresenter2 = (DevicePresenter) alias;
                ConnectionTarget deviceSettingsActivity2 = deviceSettingsPresenter2.activity;
                try {
                    DeviceCommands callbacks = deviceSettingsPresenter2.callbacks;
                    ZalnovelActivity activity = (ZalnovelActivity) deviceSettingsActivity2;
                    String uid = deviceSettingsPresenter2.device.uid;
                    // Throws NullPointerException right away if the presenter has no commands
                    // object.
                    callbacks.getClass();
                    // Only uid and restrictExit are filled, so the object carries just this one
                    // change.
                    UnsupportedDevice changes = new UnsupportedDevice();
                    changes.uid = uid;
                    changes.restrictExit = enable;
                    Device updateDevice = DeviceCommands.saveDevice(activity, changes);
                    // Unlike mode 0, the device is assigned and cached directly, and the UI
                    // refresh is posted separately as DeviceActionTask mode 3.
                    deviceSettingsPresenter2.device = updateDevice;
                    updateDevice.cache((Context)deviceSettingsActivity2);
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask(deviceSettingsPresenter2, 3));
                   
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e5) {
                    e5.printStackTrace();
                    deviceSettingsPresenter2.deleteDeviceData();
                    return;
                } catch (Exception e6) {
                    // Any other failure posts DeviceSettingsTask2 mode 1 and leaves the
                    // presenter's device unchanged.
                    e6.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(deviceSettingsActivity2, 1));
                    return;
                }
            default:
                LocationTaskHolder helper = (LocationTaskHolder) alias;
                Location location = helper.location;
                // Turning protection off needs no checks; a location carrying only uid and protect
                // false is sent.
                if (!enable) {
                    Location unprotected = new Location();
                    unprotected.uid = location.uid;
                    unprotected.protect = Boolean.FALSE;
                    helper.updateLocation(unprotected);
                } else {
                    ProtectView protectView = helper.view;
                    Context context = (Context) protectView;
                    // Enabling stops at the first unmet condition in this order: no connected
                    // brains, no devices with notifications, then users still inside; each refusal
                    // shows a message and sends no update.
                    if (!location.hasConnectedBrains(context)) {
                        new Handler(Looper.getMainLooper()).post(new RunnableTask(20, protectView));
                    } else if (!location.hasDevicesWithNotifications(context)) {
                        new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(20, protectView));
                    } else if (!helper.usersInside.isEmpty()) {
                        // Tells who is still inside, as the other refusals above do.
                        StringBuilder names = new StringBuilder();
                        // Joins names with commas, adding the last name when present: a friend
                        // named A with last name B and one named C with none give A B, C.
                        for (app.data.Friend friend : helper.usersInside) {
                            if (names.length() > 0) names.append(", ");
                            names.append(friend.name).append(friend.lastName != null ? " " + friend.lastName : "");
                        }
                        new Handler(Looper.getMainLooper()).post(() -> new android.app.AlertDialog.Builder(context)
                                .setMessage(context.getString(com.sylemex.zalnovel.R.string.protect_users_inside, names.toString()))
                                .setTitle(context.getString(com.sylemex.zalnovel.R.string.app_name))
                                .setPositiveButton(context.getString(com.sylemex.zalnovel.R.string.accept), null).create().show());
                    } else {
                        // Every condition passed, so a location carrying only uid and protect true
                        // is sent.
                        Location protectedLocation = new Location();
                        protectedLocation.uid = location.uid;
                        protectedLocation.protect = Boolean.TRUE;
                        helper.updateLocation(protectedLocation);
                    }
                }
                return;
        }
    }
}
