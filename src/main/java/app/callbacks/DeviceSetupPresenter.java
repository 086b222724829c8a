/*
 * Holds the state of one device setup screen, read from the launching intent, and runs the steps
 * that follow a link attempt: choosing the next step by kit role, posting the location's
 * coordinates, retrying the link, moving a replaced device's settings onto the new one, or
 * deleting a failed device. The constructor fills device, kitType, children and activity, and
 * every method reads them. Device, server and database work runs on the calling thread, while UI
 * steps are posted to the main looper as Handler tasks. The activity is cast to Context,
 * ZalnovelActivity and, in onLocationUpdated, DeviceLinkActivity, so it must be each type a called
 * method casts it to.
 */
package app.callbacks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.actions.ActionTask;
import app.clockin.StatusPostTask;
import app.clockin.TaskRunnable;
import broadcast.BroadcastHelper;
import database.DatabaseHelper;
import database.MainApplication;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;

public final class DeviceSetupPresenter implements MarkerInterface {
    /**
     * Devices of a preconfigured kit, filled from the intent only when kitType is PARENT and an
     * empty list otherwise, so navigateByKitType can test isEmpty without a null check.
     */
    public final ArrayList<Device> children;
    public final ActivityContext activity;
    public final KitRole kitType;
    public final DeviceActionHelper helper;
    /**
     * The device being set up; resetAndSaveDevice replaces it with the object returned by the
     * server update.
     */
    public Device device;
    /**
     * -1 when the intent carries no "category" extra.
     */
    public final int category;
    public final boolean replacement;
    /**
     * Defaults to true when the "room_editable" extra is absent.
     */
    public boolean roomEditable;
    /**
     * The device being replaced; resetAndSaveDevice reads it without a null check, so it must be
     * assigned before that call.
     */
    public Device resetDevice;

    /**
     * Reads every setup argument from the activity's intent, so the activity must implement both
     * ActivityContext and ZalnovelActivity and must have been started with a "device" extra.
     */
    public DeviceSetupPresenter(ActivityContext activityContext) {
        this.activity = activityContext;
        helper = new DeviceActionHelper(this);

        Intent intent = ((ZalnovelActivity) activity).getIntent();
        device = intent.getParcelableExtra("device");
        category = intent.getIntExtra("category", -1);
        // The room uid is stored on the parcelled device object itself, not in a field of this
        // presenter.
        device.roomUid = intent.getStringExtra("room");
        roomEditable = intent.getBooleanExtra("room_editable", true);
        replacement = intent.getBooleanExtra("replacement", false);
        // Null when there is no "preconfigured_kit" extra; the two comparisons below then take the
        // non-kit paths, but navigateByKitType calls ordinal() and needs a value.
        kitType = (KitRole) intent.getSerializableExtra("preconfigured_kit");
        if (kitType == KitRole.PARENT) {
            children = intent.getParcelableArrayListExtra("children_list");
        } else {
            children = new ArrayList<>();
        }
        if (kitType == KitRole.CHILD) {
            // For a kit child the parent's uid becomes this device's kitUid, so the
            // "parent_device" extra must be present in that case.
            var parent = (Device) intent.getParcelableExtra("parent_device");
            device.kitUid = parent.uid;
        }
    }

    /**
     * Removes a device in a fixed order: factory reset through the order manager, unlink (in
     * finally, so it runs even when the reset throws), cache removal, deletion of its database row
     * and of orphaned triggers, a scan-reset broadcast, then StatusPostTask 3 on the main looper.
     * Each caught exception is only logged, so the later steps still run.
     */
    public static void deleteDevice(final DeviceSetupPresenter y) {
        final ActivityContext activity1 = y.activity;
        final DeviceActionHelper helper = y.helper;
        try {
            helper.getClass();
            try {
                GPIOrderManager.getInstance((Context) activity1).resetFactory(y.device);
            } finally {
                helper.unlinkDevice(y.device);
            }
        } catch (DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
        } catch (DeviceManager.UnknownErrorException e) {
            e.printStackTrace();
        } catch (GPIOrderManager.UnknownErrorException e) {
            e.printStackTrace();
        } catch (BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
        }

        y.device.deleteFromCache((ZalnovelActivity) activity1);

        try {
            // Both deletes run while holding the shared MainApplication lock; an
            // InterruptedException from acquire skips the deletes and the broadcast but not the
            // status task.
            MainApplication.lock.acquire();
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance((ZalnovelActivity) activity1).getWritableDatabase();
            writableDatabase.delete("device", "bluetooth_id=?",
                    new String[]{y.device.getBluetoothId()});
            // trigger is quoted because TRIGGER is an SQL keyword. A trigger is removed when its
            // event or action device uid is not a device in the trigger's own location, which
            // covers the triggers that pointed at the row just deleted.
            writableDatabase.delete(
                    "\"trigger\"",
                    "event_device_uid NOT IN (SELECT uid FROM device WHERE device.loc_uid=trigger.loc_uid) OR " +
                            "action_device_uid NOT IN (SELECT uid FROM device WHERE device.loc_uid=trigger.loc_uid)", null);
            MainApplication.lock.release();
            // Sent only after the lock is released.
            BroadcastHelper.getInstance((ZalnovelActivity) activity1).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Handler(Looper.getMainLooper()).post(new StatusPostTask(3, activity1));
    }

    /**
     * Moves a replaced device's identity onto the new one: the server is told resetDevice is
     * replaced by device, the old unit is factory reset (failure only logged), unlinked and
     * dropped from the cache, then its description, remote flag, notes, access settings and
     * barrier flag are sent as an update under the new uid. Any listed manager exception stops the
     * sequence where it occurs, and device then keeps its old value.
     */
    public final void resetAndSaveDevice() {
        var activity1 = activity;
        com.sylemex.sentiolibrary.managers.DeviceManager deviceManager =
                com.sylemex.sentiolibrary.managers.DeviceManager.getInstance((Context) activity1);
        try {
            // Runs first, so if the server refuses the replacement nothing is reset or unlinked.
            deviceManager.replaceDevice(resetDevice.uid, device.uid);
            try {
                resetDevice.resetFactory((Context) activity1);
            } catch (FailureDeviceActionException e) {
                e.printStackTrace();
            }
            deviceManager.unlinkDevice(resetDevice.uid);
            resetDevice.deleteFromCache((Context) activity1);
            app.device.UnsupportedDevice copied = new app.device.UnsupportedDevice();
            // The new device's uid selects which record the update changes; the copied values come
            // from the old device.
            copied.uid = device.uid;
            copied.desc = resetDevice.desc;
            copied.remote = resetDevice.remote;
            copied.installationNotes = resetDevice.installationNotes;
            copied.accessLevel = resetDevice.accessLevel;
            copied.accessEntryWalk = resetDevice.accessEntryWalk;
            copied.accessExitWalk = resetDevice.accessExitWalk;
            copied.accessEntryVehicle = resetDevice.accessEntryVehicle;
            copied.accessExitVehicle = resetDevice.accessExitVehicle;
            copied.isBarrier = resetDevice.isBarrier;
            // device/update sends only the fields set above (the others stay null).
            device = deviceManager.updateDevice(copied);
            // The cache receives the server's version, not the local copy built above.
            device.cache((Context) activity1);

        } catch (com.sylemex.sentiolibrary.managers.DeviceManager.InvalidDeviceTypeException e) {
            e.printStackTrace();
        } catch (DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
        } catch (DeviceManager.UnknownErrorException e) {
            e.printStackTrace();
        } catch (com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException e) {
            e.printStackTrace();
        } catch (LocationManager.RoomNotExistsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The location's coordinates were saved (the link had stopped on NeedLocationCoordinatesException
     * and the user gave a position): the link of the same device is tried again, with a new
     * loading dialog, as the link button does (ClickDispatcher case 3). Safe to call off the main
     * thread.
     */
    public final void onLocationUpdated() {
        final DeviceSetupPresenter presenter = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            com.sylemex.zalnovel.devices.DeviceLinkActivity linkActivity = (com.sylemex.zalnovel.devices.DeviceLinkActivity) presenter.activity;
            linkActivity.deviceManager = new device.ui.ConnectingDialogFragment();
            linkActivity.deviceManager.prepare();
            linkActivity.deviceManager.show(linkActivity.getSupportFragmentManager(), "Loading");
            // Only the dialog is built on the main thread; the link itself runs on a new thread,
            // with the same dialog fragment passed to the runnable and stored on the activity.
            new Thread(new ActivityActionRunnable(presenter, linkActivity.deviceManager, presenter.device, 0)).start();
        });
    }

    /**
     * Sends the given position as the coordinates of the device's location, with a fixed accuracy
     * of 300, as a queued request on the app-wide queue. Both listener objects are built from the
     * same helper and context; the response one also gets the location uid and the Location.
     */
    public final void sendLocationUpdate(Location location) {
        Context context = (Context) activity;
        // Read now, so the request targets the location the device has at the time of this call.
        String locUid = device.locUid;
        var helper = this.helper;
        helper.getClass();
        ContentValues values = new ContentValues();
        values.put("lat", location.getLatitude());
        values.put("long", location.getLongitude());
        values.put("accuracy", 300.);
        String API_URL = context.getString(R.string.api_url);
        // The endpoint is the api_url string resource with the fixed path appended directly.
        String url = (new StringBuilder(String.valueOf(API_URL))).append("/api/1.0/location/update").toString();

        ZalnovelAPP.instance.enqueue(
                new AuthenticatedParamsRequest(url,
                        new LocationResponseHandler(helper, context, locUid, location),
                        new LocationUpdateRequest(helper, context), context, locUid, values));
    }

    /**
     * Branches on kitType's ordinal, not its name, so reordering the KitRole constants changes
     * which branch runs. Ordinal 1 links this device, or hands the first child to ActionTask 5
     * after pointing its kitUid at this device; ordinal 0 posts DeviceLinkTask 1; ordinal 2 ends
     * setup with RESULT_OK. The arrow cases do not fall through, and other ordinals do nothing.
     */
    public final void navigateByKitType() {
        switch (kitType.ordinal()) {
            case 1 -> {
                if (children.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new DeviceLinkTask(this, 0));
                } else { //Has children
                    // Only the first child is handled here; the rest stay in children.
                    Device child = children.get(0);
                    child.kitUid = device.uid;
                    new Handler(Looper.getMainLooper()).post(new ActionTask(5, this, child));
                }
            }
            case 0 -> new Handler(Looper.getMainLooper()).post(new DeviceLinkTask(this, 1));
            case 2 -> {
                final var activity1 = activity;
                ((ZalnovelActivity) activity1).setResult(Activity.RESULT_OK);
                ((ZalnovelActivity) activity1).finish();
            }
        }
    }

    public final void finishUnlessTesting() {
        // The link failed: the user is told before the half-linked device is removed.
        final var failedActivity = (android.content.Context) activity;
        // Posted to the main looper, so the toast also works when this is called from a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> android.widget.Toast.makeText(failedActivity, R.string.failed, android.widget.Toast.LENGTH_SHORT).show());
        final var activity1 = activity;
        boolean isTesting = false;
        try {
            // Succeeds only when the Espresso test library is on the classpath;
            // ClassNotFoundException leaves isTesting false, so in normal runs the cleanup task
            // starts and the activity finishes, while under tests the activity stays open.
            Class.forName("androidx.test.espresso.Espresso");
            //noinspection ConstantConditions
            isTesting = true;
        } catch (ClassNotFoundException e) {
        }
        if (!isTesting) {
            new Thread(new TaskRunnable(4, this)).start();
            ((ZalnovelActivity) activity1).finish();
        }
    }
}
