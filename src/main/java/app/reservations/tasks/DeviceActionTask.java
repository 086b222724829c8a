/*
 * Runs one of three unrelated jobs selected by mode, with locking passed in as a shared boolean.
 * Mode 0 hands already-loaded reservation data to the calendar activity, mode 1 saves the user's
 * PIN-code flag through the session manager, and any other mode drives the device behind a
 * settings toggle. On the device path, the device call runs on whatever thread executes run().
 * Each outcome is reported by posting a settings runnable to the main looper, and every caught
 * device failure also broadcasts a change-verified intent carrying the device uid.
 */
package app.reservations.tasks;

import android.widget.Toast;
import account.AccountTask;
import account.SettingsHolder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.RoomSchedule;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.User;

import app.clockin.TaskRunnable;

import app.device.DoublePlugDevice;
import app.device.DoubleSwitcher;
import app.device.MultiLightDevice;
import app.device.Plug30Device;
import app.device.PlugDevice;
import app.device.RollerDevice;
import app.device.SwitcherDevice;

import app.zalnovel.tasks.DispatchTask;

import device.ui.SettingsAlertRunnable;
import device.ui.SettingsAnimationRunnable;
import device.ui.SettingsBatteryRunnable;
import device.ui.SettingsDispatchRunnable;
import device.ui.SettingsLockRunnable;
import device.ui.SettingsStatusRunnable;
import device.ui.SettingsToggleRunnable;
import device.ui.SettingsVisibilityRunnable;

import broadcast.BroadcastHelper;

public final class DeviceActionTask implements Runnable {
    /**
     * Selects the branch in run(): 0, 1, or any other value for the device path.
     */
    public final int mode;
    /**
     * Cast in run() according to mode: CalendarAdapterTask for 0, SettingsHolder for 1,
     * SettingsToggle otherwise. A payload of the wrong type throws ClassCastException.
     */
    public final Object payload;
    /**
     * Its meaning depends on mode. For 0 it is forwarded to showReservationsForDay, for 1 it
     * becomes pinCodeEnable, and on the device path false runs the first call set while true runs
     * the else branch with its own calls and runnables.
     */
    public final boolean locking;

    public DeviceActionTask(int n, Object obj, boolean locking) {
        this.mode = n;
        this.payload = obj;
        this.locking = locking;
    }

    @Override
    public final void run() {
        boolean locking = this.locking;
        int mode = this.mode;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                // The values already loaded into the adapter task are passed to the activity in a
                // single call. Unlike the other modes, nothing is posted to the main looper here,
                // so the activity method runs on whatever thread executes this task.
                final CalendarAdapterTask calendarAdapterTask = (CalendarAdapterTask) payload;
                ArrayList reservations = calendarAdapterTask.loadedReservations;
                boolean showEmpty = calendarAdapterTask.hasPending;
                Calendar day = calendarAdapterTask.loadedDay;
                RoomSchedule roomSchedule = calendarAdapterTask.schedule;
                boolean loaded = calendarAdapterTask.loaded;
                ReservationsCalendarActivity activity = (ReservationsCalendarActivity) calendarAdapterTask.activity;
                // locking goes in the third argument position, between the pending flag and the
                // day.
                activity.showReservationsForDay(reservations, showEmpty, locking, day, roomSchedule, loaded);
                return;
            case 1:
                final SettingsHolder settingsHolder = (SettingsHolder) payload;
                final AccountTask activity2 = settingsHolder.activity;
                try {
                    User user = settingsHolder.user;
                    // The flag is written onto the holder's existing User object before
                    // updateProfile is called, and the catch below does not change it back.
                    user.pinCodeEnable = locking;
                    UserSessionManager userManager = UserSessionManager.getInstance((Context) activity2);
                    // The User returned by updateProfile replaces the holder's user, and that
                    // returned object, not the edited one, is stored locally by insertUser.
                    User user2 = userManager.updateProfile(user);
                    settingsHolder.user = user2;
                    settingsHolder.user.insertUser((Context) activity2);
                    // Posted only after both updateProfile and insertUser have returned without
                    // throwing.
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable(25, activity2));
                }
                catch (UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(((Context) activity2).getApplicationContext(), com.sylemex.zalnovel.R.string.unknown_error, Toast.LENGTH_SHORT).show());
                }
                return;
            default:
                final SettingsToggle tuya = (SettingsToggle) payload;
                // tryAcquire does not block. When no permit is free, the whole device path is
                // skipped and nothing is posted or broadcast. No permit is released in this
                // method.
                if (tuya.stateSemaphore.tryAcquire()) {
                    Context context = tuya.context;
                    if (!locking) {
                        // This UI update is posted before the device call starts, so it is queued
                        // even if the call later throws.
                        new Handler(Looper.getMainLooper()).post(new SettingsVisibilityRunnable(tuya, 1));
                        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
                        try {
                            // The switch uses the enum ordinal of the device type, so reordering
                            // that enum changes which call each case makes. Each case casts
                            // tuya.device to the class for its type. A device of another class
                            // throws ClassCastException, which none of the catches handle.
                            switch (tuya.device.type.ordinal()) {
                                // these types are handled according to their device class
                                case 2:
                                case 3:
                                case 5:
                                case 26: {
                                    // For these four types, the concrete class decides which call
                                    // is made. A device that is none of the three classes gets no
                                    // call, yet the success runnable below is still posted.
                                    Device device = tuya.device;
                                    if (device instanceof SwitcherDevice) {
                                        ((SwitcherDevice) device).turnOff(context);
                                    } else if (device instanceof DoubleSwitcher) {
                                        ((DoubleSwitcher) device).turnOff(context);
                                    } else if (device instanceof MultiLightDevice) {
                                        ((MultiLightDevice) device).turnOff(context);
                                    }
                                    break;
                                }
                                case 12:
                                case 48:
                                case 65:
                                    ((PlugDevice) tuya.device).turnOn(context);
                                    break;
                                case 15:
                                    ((RollerDevice) tuya.device).closeRoller(context);
                                    break;
                                case 19:
                                    ((DoublePlugDevice) tuya.device).turnOff(context);
                                    break;
                                case 24:
                                case 28:
                                    ((Plug30Device) tuya.device).turnOff(context);
                                    break;
                                case 38:
                                    ((DoublePlugDevice) tuya.device).turnOn(context);
                                    break;
                                case 42:
                                    ((GowayLock) tuya.device).closeLock(context);
                                    break;
                                default:
                                    // Unlisted types throw here. Only specific device exceptions
                                    // are caught, so this exception escapes run() after the
                                    // visibility runnable has already been posted.
                                    throw new UnsupportedOperationException("Device action not supported");
                            }
                            // Reached only when the device call returned normally.
                            new Handler(Looper.getMainLooper()).post(new SettingsAnimationRunnable(tuya, 2));
                        }
                        catch (GowayLock.LockActionFailedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsStatusRunnable(tuya, 2));
                            // The intent identifies the device by uid and is sent through the
                            // BroadcastHelper obtained from the toggle's context.
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.DeviceNotCalibratedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsLockRunnable(tuya, 2));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.BatteryLowException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsBatteryRunnable(tuya, 2));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.DoorOpenedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsAlertRunnable(tuya, 1));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (FailureDeviceActionException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsDispatchRunnable(0, tuya));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 4);
                            broadcastHelper.sendBroadcast(intent);
                        }
                    } else {
                        // Mirrors the first branch, but it makes the other call for each type and
                        // posts different runnables, both on success and for each failure. The
                        // change values in the broadcasts are the same as in the first branch: 0
                        // for lock exceptions and 4 for generic failures.
                        new Handler(Looper.getMainLooper()).post(new SettingsAnimationRunnable(tuya, 1));
                        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
                        try {
                            // Uses the same ordinal groups and cast rules as the first switch,
                            // including the uncaught exception for unlisted types.
                            switch (tuya.device.type.ordinal()) {
                                // these types are handled according to their device class
                                case 2:
                                case 3:
                                case 5:
                                case 26: {
                                    // As in the first branch, a device that is none of the three
                                    // classes receives no call, but success is still posted.
                                    Device device = tuya.device;
                                    if (device instanceof SwitcherDevice) {
                                        ((SwitcherDevice) device).turnOn(context);
                                    } else if (device instanceof DoubleSwitcher) {
                                        ((DoubleSwitcher) device).turnOn(context);
                                    } else if (device instanceof MultiLightDevice) {
                                        ((MultiLightDevice) device).turnOn(context);
                                    }
                                    break;
                                }
                                case 12:
                                case 48:
                                case 65:
                                    ((PlugDevice) tuya.device).turnOff(context);
                                    break;
                                case 15:
                                    ((RollerDevice) tuya.device).openRoller(context);
                                    break;
                                case 19:
                                    ((DoublePlugDevice) tuya.device).turnOn(context);
                                    break;
                                case 24:
                                case 28:
                                    ((Plug30Device) tuya.device).turnOn(context);
                                    break;
                                case 38:
                                    ((DoublePlugDevice) tuya.device).turnOff(context);
                                    break;
                                case 42:
                                    ((GowayLock) tuya.device).openLock(context);
                                    break;
                                default:
                                    // As above, this escapes run() after SettingsAnimationRunnable
                                    // has already been posted.
                                    throw new UnsupportedOperationException("Device action not supported");
                            }
                            // Reached only when the device call returned normally.
                            new Handler(Looper.getMainLooper()).post(new SettingsStatusRunnable(tuya, 1));
                        }
                        catch (GowayLock.LockActionFailedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsLockRunnable(tuya, 1));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.DeviceNotCalibratedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsBatteryRunnable(tuya, 1));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.BatteryLowException e) {
                            e.printStackTrace();
                            // Only this branch reads batteryLevel. A level at or below 2170 posts
                            // the alert runnable, and any higher level posts DispatchTask with
                            // code 15 and the broadcast helper. For example, 2100 gives the alert
                            // and 2300 gives the dispatch task. The broadcast below is sent in
                            // both cases.
                            if (e.batteryLevel <= 2170) {
                                new Handler(Looper.getMainLooper()).post(new SettingsAlertRunnable(tuya, 0));
                            } else {
                                new Handler(Looper.getMainLooper()).post(new DispatchTask(15, tuya, broadcastHelper));
                            }

                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (GowayLock.DoorOpenedException e) {
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new SettingsToggleRunnable(tuya, 2));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 0);
                            broadcastHelper.sendBroadcast(intent);
                        }
                        catch (FailureDeviceActionException e) {
                            e.printStackTrace();
                            // For a generic failure in this branch, SettingsVisibilityRunnable is
                            // posted and the broadcast again carries change 4.
                            new Handler(Looper.getMainLooper()).post(new SettingsVisibilityRunnable(tuya, 2));
                            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                            intent.putExtra("uid", tuya.device.uid);
                            intent.putExtra("change", 4);
                            broadcastHelper.sendBroadcast(intent);
                        }
                    }
                }

        }
    }
}
