/*
 * Runs one of two device jobs chosen by mode: mode 0 executes the action behind a pressed card
 * button for the device on the info screen, and any other mode starts a garage door access check.
 * Mode 0 maps the button to an action code per device type, calls ActionManager, and posts each
 * user-facing reaction to the main looper so it runs on the UI thread. Failures are sorted by
 * exception type and, for generic ones, by their cause, and the job ends by unregistering the
 * broadcast receiver it was given.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import app.actions.ActionTask;
import broadcast.BroadcastHelper;
import app.device.EasyAccessContactDevice;
import app.device.PlugFloodDevice;
import app.device.RollerDevice;
import app.tasks3.InvitationsLoadTask;
import device.ui.DeviceCardViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DeviceActionTask9 implements Runnable {
    /**
     * 0 selects the device action and every other value selects the garage door check; the four
     * Object fields are cast to different types in each mode.
     */
    public final int mode;
    public final Object target;
    public final Object option;
    public final Object listener;
    public final Object extra;

    public DeviceActionTask9(Object obj, Object obj2, Object obj3, Object obj4, int mode) {
        this.mode = mode;
        this.target = obj;
        this.option = obj2;
        this.listener = obj3;
        this.extra = obj4;
    }

    @Override
    public final void run() {
        // Set only for a GowayLock pressed on button ONE whose last activity is under a minute
        // old; it decides whether a DeviceInfoTask is posted after success.
        boolean recentLockActivity = false;
        switch (this.mode) {
            case 0:
                DeviceInfoPresenter host = (DeviceInfoPresenter) target;
                DeviceCardView.ActionButtonId buttonId = (DeviceCardView.ActionButtonId) option;
                BroadcastHelper broadcastHelper = (BroadcastHelper) listener;
               BroadcastReceiver receiver = (BroadcastReceiver) extra;
               DeviceInfoHost deviceInfoHost = host.host;
                // Notes whether the lock reported activity within the last minute.
                if (host.device instanceof GowayLock && buttonId == DeviceCardView.ActionButtonId.ONE) {
                    Device device = host.device;
                    // A status of 0 skips the age check and leaves recentLockActivity false.
                    boolean skipActivityCheck = device.status == 0;
                    String lastActivity = device.lastActivity;
                    if (!skipActivityCheck && lastActivity != null) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            format.setTimeZone(TimeZone.getTimeZone("utc"));
                            Calendar lastActivityDate = Calendar.getInstance(TimeZone.getTimeZone("utc"));
                            Date date = format.parse(host.device.lastActivity);
                            if (date != null) {
                                lastActivityDate.setTime(date);
                            } else {
                                // A null date falls back to the epoch, so the elapsed time is very
                                // large and the lock does not count as recent.
                                lastActivityDate.setTimeInMillis(0L);
                            }
                            // Holds milliseconds: a last activity 30 seconds before now gives
                            // 30000, below the 60000 of one minute, so the lock counts as recent.
                            long secondsFromLastActivity = Calendar.getInstance(TimeZone.getTimeZone("utc")).getTimeInMillis() - lastActivityDate.getTimeInMillis();
                            if (secondsFromLastActivity < TimeUnit.MINUTES.toMillis(1L)) {
                                recentLockActivity = true;
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged; recentLockActivity stays false and
                            // the action below still runs.
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    ActionManager actionManager = ActionManager.getInstance((Context)deviceInfoHost);
                    Device device2 = host.device;
                    // Roller devices: ordinal 0 sends action 1, ordinal 1 sends 0 and ordinal 2
                    // sends 2; any other ordinal sends nothing.
                    if (device2 instanceof RollerDevice) {
                        int ordinal = buttonId.ordinal();
                        if (ordinal == 0) {
                            actionManager.executeAction(host.device, 1);
                        } else if (ordinal == 1) {
                            actionManager.executeAction(host.device, 0);
                        } else if (ordinal == 2) {
                            actionManager.executeAction(host.device, 2);
                        }
                    } else if (device2 instanceof PlugFloodDevice) {
                        // Plug flood devices send the ordinal itself, 0 or 1.
                        int ordinal2 = buttonId.ordinal();
                        if (ordinal2 == 0) {
                            actionManager.executeAction(host.device, 0);
                        } else if (ordinal2 == 1) {
                            actionManager.executeAction(host.device, 1);
                        }
                    } else if (!(device2 instanceof EasyAccessContactDevice) && !(device2 instanceof EasyParkingBarriersDevice)) {
                        // Other device types, apart from the two easy-access kinds, swap the first
                        // two buttons: ordinal 0 sends 1 and ordinal 1 sends 0.
                        int ordinal3 = buttonId.ordinal();
                        if (ordinal3 == 0) {
                            actionManager.executeAction(host.device, 1);
                        } else if (ordinal3 == 1) {
                            actionManager.executeAction(host.device, 0);
                        }
                    } else {
                        // Easy access contacts and parking barriers ignore the button and send the
                        // code of the device's own access type.
                        actionManager.executeAction(device2, device2.accessType.code);
                    }
                    // Reached whenever no exception was thrown, even if no branch above sent an
                    // action; ToastTask mode 0 shows the executed toast.
                    new Handler(Looper.getMainLooper()).post(new ToastTask(deviceInfoHost, 0));
                    if (recentLockActivity) {
                        new Handler(Looper.getMainLooper()).post(new DeviceInfoTask(deviceInfoHost, 0));
                    }
                } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e) {
                    // A reservation restriction gets its own message, posted on the main thread.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable2(deviceInfoHost, 0));
                } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e2) {
                    // Barrier restrictions are told apart by cause: user already inside, already
                    // outside, or location capacity exceeded; any other cause posts no message.
                    e2.printStackTrace();
                    if (e2.getCause() instanceof DeviceManager.UserAlreadyInsideException) {
                        new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable(host, 3));
                    } else if (e2.getCause() instanceof DeviceManager.UserAlreadyOutsideException) {
                        new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(host, 2));
                    } else if (e2.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
                        new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(3, deviceInfoHost));
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    // Generic failures are sorted by the cause reported from GPIOrderManager; a
                    // cause matching none of the cases below falls to ActivityRunnable mode 0.
                    if (e3.getCause() instanceof GPIOrderManager.BatteryLowException) {
                        try {
                            // Stores the battery level carried by the exception, saves the
                            // returned device and posts ActionRunnable with it; this path returns
                            // at once, so the ActionTask post and the receiver unregistering below
                            // are skipped on it.
                            Device invalidateDeviceCache = host.deviceActions.updateBatteryLevel((Context) deviceInfoHost, host.device.uid, ((GPIOrderManager.BatteryLowException) e3.getCause()).batteryLevel);
                            DatabaseManager.getInstance(host.activity).saveDevice(invalidateDeviceCache);
                            new Handler(Looper.getMainLooper()).post(new ActionRunnable(host, invalidateDeviceCache, e3, buttonId, 0));
                            return;
                        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | DeviceTypeNotSupportedException e4) {
                            // If the battery update fails, the error is only logged and control
                            // falls through to the common ending below.
                            e4.printStackTrace();
                        }
                    } else if (e3.getCause() instanceof GPIOrderManager.LockerAlreadyClosedException) {
                        new Handler(Looper.getMainLooper()).post(new ActivityRunnable(deviceInfoHost, 1));
                    } else if (e3.getCause() instanceof GPIOrderManager.DeviceNotCalibratedException) {
                        new Handler(Looper.getMainLooper()).post(new ToastRunnable(deviceInfoHost, 0));
                    } else if (e3.getCause() instanceof GPIOrderManager.DoorOpenedException) {
                        new Handler(Looper.getMainLooper()).post(new DeviceInfoTask(deviceInfoHost, 1));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new ActivityRunnable(deviceInfoHost, 0));
                    }
                }
                // Reached after success and after every failure path except the completed
                // battery-low one; the receiver is unregistered last.
                new Handler(Looper.getMainLooper()).post(new ActionTask(4, host, buttonId));
                broadcastHelper.unregisterReceiver(receiver);
                return;
            default:
                // In this mode target, option, listener and extra are the garage door, a view to
                // show, the card holder and a context.
                GarageDoorDevice garageDoorDevice = (GarageDoorDevice)target;
                View view = (View)option;
               DeviceCardViewHolder deviceViewHolder2 = (DeviceCardViewHolder)listener;
                Context context2 = (Context)extra;
                garageDoorDevice.getClass();
                view.setVisibility( View.VISIBLE);
                deviceViewHolder2.verifyView.setVisibility( View.GONE);
                // The ActivityCallbacks wrapper receives the holder, so its onResult toggles the
                // holder's access view when the check answers.
                garageDoorDevice.verifyBarrierAccess(context2, new ActivityCallbacks(deviceViewHolder2));
                return;
        }
    }
}
