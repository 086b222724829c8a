/*
 * Runs one of several unrelated background jobs, chosen by an integer kind, using three untyped
 * slots whose meaning changes with that kind. Depending on kind it sends a Bluetooth write order
 * to a device, routes a device-scan result code to main-thread tasks, collapses a device card
 * group, accepts a location invitation, pushes and broadcasts a user's new position, or updates
 * the user table and prunes a reset log under a shared lock. Callers must store objects whose
 * types match the casts in the branch their kind selects, or run() throws ClassCastException at
 * that cast.
 */
package app.background;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;

import app.actions.ActionTask;

import app.clockin.StatusPostTask;
import app.data.BleDevice;
import app.data.User;
import app.callbacks.ActivityActionRunnable;
import app.callbacks.DeviceLinker;
import app.callbacks.ScanDeviceContext;
import app.callbacks.ScanDeviceRunnable;
import app.callbacks.ScanDeviceRunnable2;
import app.callbacks.ScanDeviceTask;
import app.callbacks.ScanDeviceTask2;
import app.callbacks.ScanPermissionTask;
import app.location.InvitationTask;
import app.location.LocationMainHost;
import app.requests.BluetoothSingleton;
import app.zalnovel.tasks.DispatchTask;
import database.DatabaseHelper;
import database.MainApplication;
import geofence.GeofenceManager;
import geofence.NoOpCallback;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

public final class ProfileEditor implements Runnable {
    /**
     * Selects the branch in run(): 0 to 4 each have their own case, and every other value,
     * including the 5 set by the three-argument constructor, runs the default database branch.
     */
    public final int kind;
    /**
     * Cast in run() to a type that depends on kind: a Context in kinds 0, 1 and default, an
     * Invitation in kind 3, a User in kind 4.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Always sets kind 5, so run() takes the default branch, which reads the Context from primary,
     * the user columns from secondary and the log row from tertiary.
     */
    public ProfileEditor(Context context, ContentValues contentValues, ContentValues logValues) {
        this.kind = 5;
        this.primary = context;
        this.secondary = contentValues;
        this.tertiary = logValues;
    }

    /**
     * The owner goes into secondary and the argument into primary, not in parameter order; for
     * kind 3, for example, the presenter is the owner, the invitation the argument and the promo
     * code the extra.
     */
    public ProfileEditor(Object owner, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.secondary = owner;
        this.primary = argument;
        this.tertiary = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NotificationManager.NotificationReceiver receiver = (NotificationManager.NotificationReceiver) this.secondary;
                Context context = (Context) this.primary;
                String from = (String) this.tertiary;
                // Looks the device up by the string in tertiary; when none is found the branch
                // returns without sending anything or notifying.
                Device mDevice = Device.getDevice(context, from);
                if (mDevice != null) {
                    try {
                        BluetoothManager manager = BluetoothSingleton.getInstance(context);
                        BleCommandSession order = new BleDevice(context);
                        order.command = BleCommandSession.Command.GPIORDER;
                        order.action = BleCommandSession.Action.WRITE;
                        // ByteBuffer is big-endian by default, so putInt(1) yields the four bytes
                        // 00 00 00 01 as the order payload.
                        order.data = ByteBuffer.allocate(4).putInt(1).array();
                        manager.sendOrder(order, mDevice);
                        manager.finishOrder(order);
                        // Reached only after sendOrder and finishOrder both return; any listed
                        // Bluetooth exception skips this check.
                        NotificationManager.NotificationReceiver.checkDevice(context, from);
                    } catch (BluetoothManager.BluetoothInitializationException | BluetoothManager.TimeNotConfigException | BluetoothManager.BluetoothDeviceNotFoundException | BluetoothManager.BluetoothNotEnabledException | BluetoothManager.InvalidBluetoothKeyException | BluetoothManager.MaxBluetoothConnectionReachedException | BluetoothManager.UnknownErrorException | BluetoothManager.ConnectionTimeoutException ex) {
                        // On any of the listed Bluetooth failures a local-action notification with
                        // a string-resource alert, a sound file name and the device attached is
                        // handed to the notification manager instead.
                        ex.printStackTrace();
                        NotificationManager notificationManager = NotificationManager.getInstance(context);
                        PushNotification notification = new PushNotification();
                        notification.action = PushNotification.Action.TRIGGER_LOCAL_ACTION;
                        notification.alert = context.getString(R.string.mod_google_assistant_error_device_not_found);
                        notification.sound = "alert.caf";
                        notification.device = mDevice;
                        notificationManager.handleNotification(notification);
                    }
                }
                return;
            case 1:
                DeviceLinker.ScanReceiver scanReceiver = (DeviceLinker.ScanReceiver) this.secondary;
                Context context3 = (Context) this.primary;
                Intent intent = (Intent) this.tertiary;
                // A missing "result" extra defaults to -1 and so takes the same path as an
                // explicit -1.
                int result = intent.getIntExtra("result", -1);
                ScanDeviceContext scanDevice = scanReceiver.scanController.view;
                // Codes -3 to 4 each lead to a different action; any other code does nothing.
                switch (result) {
                    case -3:
                        new Handler(Looper.getMainLooper()).post(new ScanPermissionTask(scanDevice, 0));
                        break;
                    case -2:
                        new Handler(Looper.getMainLooper()).post(new ScanDeviceRunnable2(scanDevice, 0));
                        break;
                    case -1:
                        new Handler(Looper.getMainLooper()).post(new ScanDeviceTask(scanDevice, 0));
                        break;
                    case 0:
                        new Handler(Looper.getMainLooper()).post(new ScanDeviceRunnable(scanDevice, 0));
                        break;
                    case 1:
                        // A connectionState of 1 suppresses the task for this code; any other
                        // state posts it.
                        if (scanReceiver.scanController.connectionState != 1) {
                            new Handler(Looper.getMainLooper()).post(new ScanDeviceTask2(scanDevice, 0));
                            break;
                        }
                        break;
                    case 2:
                        if (scanReceiver.scanController.connectionState != 1) {
                            // Unlike the other codes, this one starts a new thread rather than
                            // posting to the main looper, passing the intent and context along.
                            new Thread(new ActivityActionRunnable(scanReceiver.scanController, intent, context3, 1)).start();
                            break;
                        }
                        break;
                    case 3:
                        new Handler(Looper.getMainLooper()).post(new StatusPostTask(5, scanDevice));
                        break;
                    case 4:
                        String deviceAddress = intent.getStringExtra("device_address");
                        // The address is handed to the scanner even when no bluetooth_id extra is
                        // present.
                        scanReceiver.scanController.scanner.handleDeviceAddress(deviceAddress);
                        String bleId = intent.getStringExtra("bluetooth_id");
                        if (bleId != null) {
                            int type = intent.getIntExtra("original_type", -1);
                            boolean ota = intent.getBooleanExtra("ota_mode", false);
                            BeaconDevice currentDevice = scanReceiver.scanController.currentDevice;
                            // Only when the scanned id equals the controller's current device does
                            // the activity return the scan extras plus that device with result -1
                            // (Activity.RESULT_OK) and finish; this assumes the scan view is a
                            // BluetoothBaseActivity.
                            if (currentDevice != null && currentDevice.getBluetoothId().equals(bleId)) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("device_address", deviceAddress);
                                returnIntent.putExtra("bluetooth_id", bleId);
                                returnIntent.putExtra("original_type", type);
                                returnIntent.putExtra("ota_mode", ota);
                                returnIntent.putExtra("device", scanReceiver.scanController.currentDevice);
                                ((BluetoothBaseActivity) scanDevice).setResult(-1, returnIntent);
                                ((BluetoothBaseActivity) scanDevice).finish();
                                break;
                            } else {
                                // With no current device, or a different id, DispatchTask kind 6
                                // runs on the main thread with the controller and the raw intent.
                                new Handler(Looper.getMainLooper()).post(new DispatchTask(6, scanReceiver.scanController, intent));
                                break;
                            }
                        }
                        break;
                }
                return;
            case 2:
                // Fully qualified because a different ActionTask class is imported from
                // app.actions; here the owner's activity must be a LocationKitDevicesActivity,
                // which collapses the group for the given button id and device.
                app.location.ActionTask presenter2 = (app.location.ActionTask) this.secondary;
                ((LocationKitDevicesActivity) presenter2.activity).collapseGroup((DeviceCardView.ActionButtonId) this.tertiary, (Device) this.primary);
                return;
            case 3:
                LocationMainPresenter presenter3 = (LocationMainPresenter) this.secondary;
                Invitation invitation = (Invitation) this.primary;
                String promocode = (String) this.tertiary;
                LocationMainHost view = presenter3.view;
                try {
                    Context hostContext = (Context) view;
                    Location location = InvitationManager.getInstance(hostContext).accept(invitation, promocode);
                    // A NO_ACCESS permission posts InvitationTask kind 1 on the main thread and
                    // skips the location fetch entirely.
                    if (location.userSettings.getPermissionTypeOrGuest() == Location.UserSettings.PermissionType.NO_ACCESS) {
                        new Handler(Looper.getMainLooper()).post(new InvitationTask(presenter3, invitation, 1));
                    } else {
                        Location loc;
                        try {
                            // Each of the four LocationManager exceptions falls back to the
                            // location returned by accept, so loc is set on every path and loc.uid
                            // is available below.
                            loc = LocationManager.getInstance((Context) view).fetchLocationInfo(location.uid);
                        } catch (LocationManager.RecurrentUserWithoutAccessException e) {
                            e.printStackTrace();
                            loc = location;
                        } catch (LocationManager.LocationNotExistException e) {
                            e.printStackTrace();
                            loc = location;
                        } catch (LocationManager.UserWithoutLocationsException e) {
                            e.printStackTrace();
                            loc = location;
                        } catch (LocationManager.UnknownErrorException e) {
                            e.printStackTrace();
                            loc = location;
                        }
                        // Runs app.actions.ActionTask kind 18 for the location uid on a new
                        // thread.
                        new Thread(new ActionTask(18, presenter3, loc.uid)).start();
                    }
                } catch (JSONException e) {
                    // A JSONException is only printed, while an
                    // InvitationManager.UnknownErrorException also calls postRefresh on the
                    // presenter.
                    e.printStackTrace();
                } catch (InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    presenter3.postRefresh();
                }
                return;
            case 4:
                GeofenceManager.GeofenceCallback callback = (GeofenceManager.GeofenceCallback) this.secondary;
                User user = (User) this.primary;
                android.location.Location location2 = (android.location.Location) this.tertiary;
                GeofenceManager geofenceManager = callback.manager;
                try {
                    // The location is stored on the user first, then sent with a callback that
                    // ignores the outcome, and only afterwards broadcast locally.
                    user.updateLocation(geofenceManager.context, location2);
                    user.sendPositionUpdate(geofenceManager.context, new NoOpCallback());
                    //Send MQTT notification with new position
                    LogEntry l = new LogEntry();
                    l.logType = LogEntry.LogType.LOG_USER;
                    l.status = LogEntry.LocationEvent.POSITION;
                    l.userUid = user.uid;
                    l.userAvatar = user.avatar;
                    l.userName = user.name;
                    l.longitude = location2.getLongitude();
                    l.latitude = location2.getLatitude();
                    // getAccuracy returns a float, widened here to the double field.
                    l.positionAccuracy = (double) location2.getAccuracy();
                    // Local broadcast with the log entry serialized to JSON and the user uid as
                    // extras; any exception anywhere in this block, including in toJson, skips the
                    // broadcast silently.
                    Intent i = new Intent("MqttHelperService.UserPosition");
                    i.putExtra("log", l.toJson().toString());
                    i.putExtra("user_uid", user.uid);
                    geofenceManager.localBroadcaster.sendBroadcast(i);
                } catch (Exception e) { /* Nothing to do */ }
                return;
            default:
                Context context4 = (Context) this.primary;
                ContentValues user2 = (ContentValues) this.secondary;
                ContentValues log = (ContentValues) this.tertiary;
                try {
                    // acquire sits outside the inner try, so release in the finally runs only
                    // after the lock was actually obtained.
                    MainApplication.lock.acquire();
                    try {
                        DatabaseHelper helper = DatabaseHelper.getInstance(context4);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // The where clause "1" is true for every row, so the given columns are
                        // written to all rows of the user table.
                        db.update("user",user2,"1",null);
                        // The new log row is inserted before pruning, in the same locked section
                        // as the user update.
                        db.insert("job_reset_log",null,log);
                        // Cutoff is now minus seven days in UTC, in seconds; for a now of
                        // 1,700,000,000 s the cutoff is 1,700,000,000 minus 604,800, that is
                        // 1,699,395,200.
                        Calendar laLog = Calendar.getInstance(TimeZone.getTimeZone("utc"));
                        laLog.add(Calendar.DAY_OF_YEAR, -7);
                        long deleteTime = laLog.getTimeInMillis() / 1000;
                        // Deletes log rows whose datetime is below the cutoff, passed as a decimal
                        // string bound to the placeholder.
                        db.delete("job_reset_log", "datetime < ?", new String[]{String.valueOf((int) deleteTime)});
                        // Release runs in finally, so an exception from the database calls still
                        // frees the lock.
                    } finally {
                        MainApplication.lock.release();
                    }
                }catch (InterruptedException e){
                    // An interrupt while waiting for the lock means none of the update, insert or
                    // prune runs.
                    e.printStackTrace();
                }
        }
    }
}
