/*
 * Drives beacon detection: it loads enabled localization triggers from the local SQLite database,
 * turns them into Bluetooth LE scan filters or background connections, and dispatches detected
 * scan results to trigger handling and to registered BeaconListener objects. startBluetoothScan
 * checks preferences and the adapter, builds ScanSettings and calls startScanning, which reloads
 * triggers through loadTriggers and schedules a scan task on a lazily created HandlerThread.
 * Results delivered to BeaconDetectedReceiver become ScanResultTask runs on that thread; each task
 * matches the result to stored triggers by Bluetooth id and passes them to handleTrigger.
 * handleTrigger enforces policy and either notifies listeners or calls prepareTrigger and
 * connectDevice. stopScanning tears down activity recognition, the thread, open connections and
 * filters, while accessLevels keeps a per-location access level between trigger loads.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;


import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import com.sylemex.zalnovel.position.ZalnovelAccelerometerBeaconService;

import app.activity.ActivityListener;
import app.activity.ActivityRecognitionManager;
import app.activity.ActivityType;
import app.activity.TransitionFilter;

import location.TransitionRequest;

import app.bluetooth.BluetoothApi;

import scan.BeaconListener;
import app.bluetooth.scan.BluetoothScanCallback;
import scan.DetectionTimerTask;
import scan.DeviceInfoListener;
import scan.ScanModeHelper;
import scan.ScanRegistry;

import app.background.TaskRunnable;
import app.callbacks.BackgroundTaskRunnable2;

import app.data.CursorTrigger;
import app.data.TriggerUpdater;
import app.data.User;

import app.requests.AutomatedActionRunner;
import app.requests.BluetoothSingleton;

import database.DataUtils;
import database.DatabaseHelper;

import geofence.GeofenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Holds scan state in mutable public fields guarded by several separate monitors: scheduleLock for
 * scanScheduled, schedulerLock for the handler thread, filterLock for the filter state, and the
 * accessLevels, connectedDevices and detectionBuffer objects for themselves.
 */
public final class BeaconManager {
    /**
     * Minimum gap between two scans: scheduleScan delays a new scan task until this much time has
     * passed since lastScanTime.
     */
    public static final long DEFAULT_SCAN_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(8);

    /**
     * Guards lazy creation of the shared instance in getInstance.
     */
    public static final Object INSTANCE_LOCK = new Object();
    public static BeaconManager instance;

    /**
     * Always the application context, so the manager can outlive any activity that first requested
     * it.
     */
    public final Context context;
    public ScanSettings scanSettings;
    public ArrayList<ScanFilter> scanFilters;
    /**
     * Devices reached by background connection rather than a scan filter; registerTriggers fills
     * it and releaseConnections disconnects and empties it, both under this list's own monitor.
     */
    public final ArrayList<Device> connectedDevices;
    /**
     * Plain list read by every notify method without a lock, so listeners should be added before
     * scanning starts.
     */
    public final ArrayList<BeaconListener> listeners;
    public BluetoothLeScanner scanner;
    public BluetoothScanCallback scanCallback;
    /**
     * Checked by stopScanInternal on Android O and later; below O the scanCallback field is used
     * instead.
     */
    public PendingIntent scanPendingIntent;

    /**
     * Starts at 1; startBluetoothScan refuses to start while DataUtils.scanRestricted() holds and
     * this is still 1.
     */
    public int bluetoothState = 1;
    public BluetoothApi bluetoothService;
    public ActivityRecognitionManager activeSession;

    /**
     * True from the moment startBluetoothScan passes its adapter checks until stopScanning
     * finishes; notifyScanResults reports an empty list whenever it is false.
     */
    public boolean scanning;
    /**
     * Set under scheduleLock by scheduleScan so only one scan task is pending at a time;
     * stopScanInternal resets it to false.
     */
    public Boolean scanScheduled;
    /**
     * Null means no recorded scan, which scheduleScan treats as time 0 so the scan runs at once.
     */
    public Long lastScanTime;

    /**
     * Location uid mapped to the lowest access level still in play there; loadTriggers raises it
     * as triggers execute, and removeLocationCache forgets entries so they restart from 0.
     */
    public final HashMap<String, Integer> accessLevels = new HashMap<>();
    public final Object scheduleLock = new Object();

    /**
     * Thrown by loadTriggers when more than five ENTER_FIRST_TIME triggers load; startScanning
     * answers it by stopping the scan.
     */
    public static class UserAutomatedActionsLimitExceededException extends Exception {}

    /**
     * Only initialises the collections; no Bluetooth or database work happens until
     * startBluetoothScan.
     */
    public BeaconManager(Context context) {
        super();

        this.scanFilters = new ArrayList<>();
        this.scanScheduled = Boolean.FALSE;
        this.lastScanTime = null;
        this.context = context.getApplicationContext();
        this.connectedDevices = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Creates the instance on first call under INSTANCE_LOCK; later calls return it and ignore
     * their context argument.
     */
    public static BeaconManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null)
                instance = new BeaconManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a filter that matches both the device's address and manufacturer data under id 76
     * with a fixed mask; if writing the bytes fails the filter still carries the address.
     */
    public static ScanFilter buildScanFilter(Device device) {
        ScanFilter.Builder beaconFilterBuilder = new ScanFilter.Builder();
        beaconFilterBuilder.setDeviceAddress(device.getAddress());
        try {
            // The data is written as two zero bytes, the uuid, major, minor and one zero byte;
            // with a 16-byte uuid and 2-byte major and minor that is 2 + 16 + 2 + 2 + 1 = 23
            // bytes.
            byte[] prefix          = new byte[]{0x00, 0x00};
            byte[] major          = DataUtils.hexToBytes(device.getMajor());
            byte[] minor             = DataUtils.hexToBytes(device.getMinor());
            // Dashes are stripped so the uuid string is read as plain hex before conversion.
            byte[] uuid = DataUtils.hexToBytes(device.getUuid().replace("-", ""));
            byte[] tmp = new byte[1];
            tmp[0] = 0;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(prefix);
            outputStream.write(uuid);
            outputStream.write(major);
            outputStream.write(minor);
            outputStream.write(tmp);

            // Android's ScanFilter.Builder throws IllegalArgumentException when the mask and data
            // lengths differ, so this 23-byte mask only fits data of exactly 23 bytes.
            tmp    = new byte[]{0x00, 0x00,0x01, 0x01, 0x01, 0x01, 0x01 , 0x01, 0x01
                    , 0x01 , 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01
                    , 0x01, 0x01, 0x00};
            beaconFilterBuilder.setManufacturerData(76, outputStream.toByteArray(), tmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return beaconFilterBuilder.build();
    }

    /**
     * Posts one scan task to the scan handler, delayed so scans are at least
     * DEFAULT_SCAN_TIMEOUT_MS apart; a call while a task is already pending does nothing.
     */
    public final void scheduleScan(final LinkedList<ScanFilter> filters) {
        Handler scanHandler = getScanHandler();
        // getScanHandler always creates a handler, so this guard only returns early if that ever
        // changes.
        if (scanHandler == null) return;

        // Test and set happen together under scheduleLock so two concurrent callers cannot both
        // post a task.
        synchronized (scheduleLock) {
            if (scanScheduled) return;
            scanScheduled = Boolean.TRUE;
        }
        // Example: a last scan 3000 ms ago gives remaining 8000 - 3000 = 5000, so the task waits 5
        // s; with no last scan, elapsed is the whole uptime and remaining is negative, so it posts
        // at once.
        long lastScan   = (lastScanTime != null) ? lastScanTime : 0;
        long elapsed    = SystemClock.elapsedRealtime() - lastScan;
        long remaining  = DEFAULT_SCAN_TIMEOUT_MS - elapsed;

        // TaskRunnable receives this manager and the filters; it is posted to the scan thread
        // below.
        Runnable task = new TaskRunnable(17, this, filters);

        if (remaining > 0)
            scanHandler.postDelayed(task, remaining);
        else
            scanHandler.post(task);
    }

    /**
     * Starts the action of a detected trigger once: the trigger is stamped, added to
     * ScanRegistry.pendingTriggers, and then connected directly or after its device info is
     * loaded.
     */
    public final void prepareTrigger(Device sourceDevice, Trigger currentTrigger) {
        Context appContext = context.getApplicationContext();
        Device target = currentTrigger.action.device;

        // Stamped before any check, so the trigger is marked even when the adapter is missing or
        // it is already pending.
        currentTrigger.markExecutionAndSchedule(appContext);

        BluetoothManager btManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without an adapter there is nothing to connect to, so the trigger is not added to the
        // pending set.
        if (btManager.getAdapter() == null) return;

        boolean addedTrigger = false;

        // The shared pending set is locked so that, of two tasks detecting the same trigger, only
        // the first goes on to connect; contains relies on Trigger equality.
        synchronized (ScanRegistry.pendingTriggers) {
            if (!ScanRegistry.pendingTriggers.contains(currentTrigger)) {
                ScanRegistry.pendingTriggers.add(currentTrigger);
                addedTrigger = true;
            }
        }
        if (!addedTrigger) return;

        // A null count or a positive one counts as enough info to connect now; zero or a negative
        // count first loads device info, and DeviceInfoListener continues from there.
        boolean hasCachedInfo = (target.accessUsageCount == null || target.accessUsageCount > 0);

        if (hasCachedInfo)
            connectDevice(currentTrigger, target);
        else
            target.loadDeviceInfo(appContext, new DeviceInfoListener(this, currentTrigger, sourceDevice, target));
    }

    /**
     * Hands the shared Bluetooth service to the device and runs the connection work on a new
     * thread so the scan thread is not blocked.
     */
    public final void connectDevice(Trigger trigger, Device target) {
        target.mBluetoothLeService = bluetoothService;

        // Devices whose clock-in support is anything but SUPPORTED also get an exit notification,
        // but the connection thread still starts for them.
        if (target.supportsClockins() != DeviceInfo.SupportLevel.SUPPORTED)
            notifyExit(target, trigger);

        new Thread(new BackgroundTaskRunnable2(this, target, trigger, 1)).start();
    }

    /**
     * Loads the triggers that need scanning in two passes: it first refreshes accessLevels for
     * each location with enabled triggers of action types 4, 5 or 6, then queries each cached
     * location for its triggers.
     */
    public final ArrayList<Trigger> loadTriggers() throws UserAutomatedActionsLimitExceededException {
        ArrayList<Trigger> triggerList = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Counts ENTER_FIRST_TIME triggers; the limit check runs only after every row has been
        // read.
        int enterFirstTimeCount = 0;

        // Yields each location uid once that has at least one device with an enabled trigger of
        // type 4, 5 or 6.
        Cursor locationCursor = database.rawQuery(
                "SELECT DISTINCT d.loc_uid FROM device AS d INNER JOIN \"trigger\" AS t ON t.event_device_uid = d.uid AND t.enabled AND t.action_type IN (?,?,?)",
                new String[]{
                        Integer.toString(4),
                        Integer.toString(5),
                        Integer.toString(6)
                }
        );

        int index;
        // The whole load runs under the accessLevels monitor so removeLocationCache cannot drop
        // entries while they are read.
        synchronized (accessLevels) {
            try {
                if (locationCursor.moveToFirst())
                    do {
                        index = locationCursor.getColumnIndex("loc_uid");
                        if (index >= 0) {
                            String locUid = locationCursor.getString(index);
                            Integer currentAccess = accessLevels.get(locUid);
                            // A location seen for the first time starts at access level 0, so
                            // every level is considered.
                            if (currentAccess == null) currentAccess = 0;

                            // Finds the lowest access level, at or above the cached one, among
                            // type 16 or 57 devices at this location whose action-type 4 trigger
                            // is enabled and not yet executed.
                            Cursor accessCursor = database.rawQuery(
                                    "SELECT min(d.access_level) as access_level FROM device AS d INNER JOIN \"trigger\" AS t ON t.event_device_uid = d.uid AND t.action_type='" + 4 + "' AND t.enabled AND NOT t.executed WHERE d.loc_uid = ? AND d.type IN (?,?) AND d.access_level >= ?",
                                    new String[]{
                                            locUid,
                                            Integer.toString(16),
                                            Integer.toString(57),
                                            Integer.toString(currentAccess)
                                    }
                            );

                            // MIN over no rows yields one NULL row, in which case the cached level
                            // is kept. Example: devices at levels 2 and 3 with a cache of 0 store
                            // 2; once the level-2 trigger executes, the next load stores 3.
                            int minAccessLevel = currentAccess;
                            if (accessCursor.moveToFirst()) {
                                int accessColumn = accessCursor.getColumnIndex("access_level");
                                if (!accessCursor.isNull(accessColumn))
                                    minAccessLevel = accessCursor.getInt(accessColumn);
                            }
                            synchronized (accessLevels) {
                                accessLevels.put(locUid, minAccessLevel);
                            }
                            accessCursor.close();
                        }
                    } while (locationCursor.moveToNext());

                locationCursor.close();

                // Iterates every cached location, including ones kept from earlier loads that the
                // first query no longer returned.
                for (Map.Entry<String, Integer> entry : accessLevels.entrySet()) {
                    Cursor triggerCursor;

                    // This formatter and calendar do not affect the query below.
                    @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, -5);
                    formatter.format(calendar.getTime());

                    String currentLocUid = entry.getKey();

                    // When this preference is on, action types 5 and 6 are only loaded for
                    // locations listed in the current table.
                    boolean filterByLocation = context.getSharedPreferences(
                            User.getUid(context), 0
                    ).getBoolean("beacon_only_listen_devices_inside", false);

                    // First half of the union: enabled action-type 5 and 6 triggers at the
                    // location, with the trigger's action type, status and uid ahead of the device
                    // columns.
                    String query = "SELECT DISTINCT t.action_type,t.status,t.uid,d1.* FROM device AS d1 INNER JOIN \"trigger\" AS t ON t.event_device_uid = d1.uid AND t.enabled WHERE d1.loc_uid = ? ";

                    if (filterByLocation)
                        query += "AND d1.loc_uid IN (SELECT loc_uid FROM current) ";

                    // Second half: unexecuted action-type 4 triggers, limited for type 16 and 57
                    // devices to the cached access level, so only the lowest pending level is
                    // scanned for at a time.
                    query += "AND t.action_type IN ("+ 5 +", "+ 6 +") " +
                            "UNION SELECT DISTINCT t. action_type,t.status,t.uid ,d.* FROM device AS d INNER JOIN \"trigger\" AS t ON t.event_device_uid = d.uid AND t.enabled WHERE d.loc_uid = ? AND t.action_type = "+ 4 + " AND NOT t.executed AND (d.type NOT IN (?,?) OR d.access_level = ?)";

                    // Five parameters in order: the location uid for each half of the union, the
                    // two device types, then the cached access level.
                    triggerCursor = database.rawQuery(
                            query,
                            new String[]{
                                    currentLocUid,
                                    currentLocUid,
                                    Integer.toString(16),
                                    Integer.toString(57),
                                    Integer.toString(entry.getValue())
                            }
                    );

                    if (triggerCursor.moveToFirst())
                        do {
                            try {
                                // Columns 0 to 2 come from the trigger; Device.parseCursor reads
                                // the device columns that follow.
                                int actionCode = triggerCursor.getInt(0);
                                int status = triggerCursor.getInt(1);
                                String triggerUid = triggerCursor.getString(2);
                                Device device = Device.parseCursor(triggerCursor);
                                String triggerDeviceAddress = device.getAddress();
                                Integer usageCount = entry.getValue();
                                String usageString = String.valueOf(usageCount);
                                String locationUid = entry.getKey();
                                boolean insideLocation = Location.isInLocation(context, entry.getKey());

                                Trigger trigger = new Trigger();
                                trigger.protectEvent = null;
                                trigger.timeEvent = null;
                                trigger.deviceEvent = null;

                                // The stored action code is turned into a LocalizationAction
                                // through fromCode and valueOf.
                                trigger.localizationEvent.action = Trigger.LocalizationEvent.LocalizationAction.valueOf(
                                        Trigger.LocalizationEvent.LocalizationAction.fromCode(actionCode));

                                if (Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME.equals(trigger.localizationEvent.action))
                                    enterFirstTimeCount++;

                                trigger.action.device = device;
                                trigger.action.status = status;
                                // Marks the trigger as coming from the local database rather than
                                // from the server.
                                trigger.remote = false;
                                trigger.uid = triggerUid;

                                triggerList.add(trigger);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (triggerCursor.moveToNext());

                    triggerCursor.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Example: six ENTER_FIRST_TIME triggers throw here, while five still return the list.
        if (enterFirstTimeCount > 5)
            throw new UserAutomatedActionsLimitExceededException();

        return triggerList;
    }

    /**
     * Posts to scanThread; stopScanning clears its queue and nulls it together with the thread.
     */
    public Handler scanHandler;
    public final Object schedulerLock = new Object();
    /**
     * Lazily creates a daemon HandlerThread at maximum priority and a Handler on its looper under
     * schedulerLock, so after stopScanning the next call creates a fresh pair.
     */
    public final Handler getScanHandler() {
        synchronized (schedulerLock) {
            if (scanThread == null) {
                scanThread = new HandlerThread("BEACON_DETECTOR_HANDLER");
                scanThread.setDaemon(true);
                scanThread.setPriority(Thread.MAX_PRIORITY);
                scanThread.start();
            }
            if (scanHandler == null)
                scanHandler = new Handler(scanThread.getLooper());
            return scanHandler;
        }
    }

    /**
     * Largest scan result latency seen so far in nanoseconds, written by BeaconDetectedReceiver.
     */
    public long maxLatency;

    /**
     * Receives batched scan results delivered by broadcast and posts each fresh result as a
     * ScanResultTask on the manager's scan thread.
     */
    public static class BeaconDetectedReceiver extends BroadcastReceiver {
        /**
         * Results older than 10 seconds are not processed.
         */
        public static final long MAX_LATENCY_NS = TimeUnit.SECONDS.toNanos(10);

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts without a result list, such as error broadcasts, are ignored.
            if (!intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)) return;
            ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if (scanResults == null) return;

            for (ScanResult scanResult : scanResults) {
                try {
                    // The manager is reached through GeofenceManager, not through
                    // BeaconManager.getInstance.
                    BeaconManager beaconManager = GeofenceManager.getInstance(context).beaconManager;

                    BluetoothDevice bluetoothDevice = scanResult.getDevice();
                    String bluetoothAddress = bluetoothDevice.getAddress();

                    // Both values use elapsed time since boot, so the difference is the age of the
                    // result; for example, a result 12 s old gives 12,000,000,000 ns.
                    long latency = SystemClock.elapsedRealtimeNanos() - scanResult.getTimestampNanos();
                    if (latency > beaconManager.maxLatency)
                        beaconManager.maxLatency = latency;

                    // A result at or above the limit ends the whole batch, so results after it in
                    // the list are not posted either.
                    if (latency >= MAX_LATENCY_NS) {
                        long latencyMillis = TimeUnit.NANOSECONDS.toMillis(latency);
                        return;
                    }

                    // An inner-class task bound to this manager, posted so the work runs on the
                    // scan thread, not the receiver's thread.
                    ScanResultTask task = beaconManager.new ScanResultTask(scanResult);
                    Handler handler = beaconManager.getScanHandler();
                    if (handler != null)
                        handler.post(task);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a detected trigger and dispatches on its localization action ordinal: 7, 6 and 5 have
     * handling, other ordinals only record the detection and its first detection.
     */
    public final void handleTrigger(Device sourceDevice, Trigger trigger) {
        // Reads the manager's application context into a local that shadows the field for the
        // branches below.
        Context context = this.context;
        // The detection is recorded (ScanResultTask skips triggers detected within the last seconds);
        // the action itself runs once, from the branches below (prepareTrigger).
        trigger.markLastDetection(context);
        String detectionTime = trigger.firstDetection;

        // Only the first detection is stamped, so later detections leave firstDetection as it was.
        if (detectionTime == null || detectionTime.isEmpty())
            trigger.markFirstDetection(context);

        // Dispatched by the localization action (the shrinker's switch-map numbers 7, 6, 5 stood for them)
        switch (trigger.localizationEvent.action) {
            // APPROACH enforces the device policy, then for device type ordinals 16 and 52 picks
            // the access mode from the current activity; all other types go straight to
            // prepareTrigger.
            case APPROACH:
                Device triggerDevice = Device.getDevice(context, trigger.action.deviceUid);
                if (triggerDevice != null) {
                    try {
                        PolicyDeviceActionManager policyManager = PolicyDeviceActionManager.getInstance(context);
                        // enforcePolicy throws a reservation or barrier exception when access is
                        // refused; both are handled in the catch blocks below.
                        policyManager.enforcePolicy(triggerDevice, triggerDevice.accessType.code);

                        Object activityLock = ActivityRecognitionManager.INSTANCE_LOCK;
                        int deviceTypeOrdinal = trigger.action.device.type.ordinal();

                        boolean usesActivityRecognition = (deviceTypeOrdinal == 16) || (deviceTypeOrdinal == 52);

                        if (!usesActivityRecognition) {
                            prepareTrigger(sourceDevice, trigger);
                            break;
                        }
                        // WALKING is assumed when no transition filter exists yet.
                        ActivityType activityType = ActivityType.WALKING;
                        TransitionFilter filter = ActivityRecognitionManager.getInstance(context).transitionFilter;
                        if (filter != null)
                            activityType = filter.getCurrentType();

                        // An unknown activity gives no mode to follow, so listeners only get an
                        // enter notification.
                        if (ActivityType.UNKNOWN == activityType) {
                            notifyEnter(triggerDevice, trigger);
                            break;
                        }

                        // APPROACH reads the exit modes; any activity other than VEHICLE or
                        // WALKING leaves mode null and ends in notifyEnter.
                        Device.AccessMode mode = null;
                        if (activityType == ActivityType.VEHICLE)
                            mode = (triggerDevice).accessExitVehicle;
                        else if (activityType == ActivityType.WALKING)
                            mode = (triggerDevice).accessExitWalk;

                        if (mode != null) {
                            // Ordinal 0 grants access without connecting and marks the trigger
                            // executed, 1 runs the trigger, 2 only notifies enter; any other
                            // ordinal does nothing.
                            switch (mode.ordinal()) {
                                case 0:
                                    notifyAccessGranted(triggerDevice, trigger);
                                    trigger.markExecuted(context);
                                    break;
                                case 1:
                                    prepareTrigger(sourceDevice, trigger);
                                    break;
                                case 2:
                                    notifyEnter(triggerDevice, trigger);
                                    break;
                            }
                            // Leaves the outer switch so the notifyEnter below runs only when mode
                            // is null.
                            break;
                        }
                        notifyEnter(triggerDevice, trigger);
                    } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        notifyReservationRestricted(triggerDevice, trigger);
                        // A refused trigger is stamped the same way prepareTrigger stamps a run
                        // trigger, after listeners are told why.
                        trigger.markExecutionAndSchedule(context);
                    } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        notifyBarrierRestricted(triggerDevice);
                        trigger.markExecutionAndSchedule(context);
                    }
                }
                break;

            // CONTACT enforces the device policy and runs the trigger, with no activity check.
            case CONTACT:
                Device exitDevice = Device.getDevice(context, trigger.action.deviceUid);
                if (exitDevice != null)
                    try {
                        PolicyDeviceActionManager policyManager = PolicyDeviceActionManager.getInstance(context);
                        policyManager.enforcePolicy(exitDevice, exitDevice.accessType.code);

                        prepareTrigger(sourceDevice, trigger);
                    } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        notifyReservationRestricted(exitDevice, trigger);
                        trigger.markExecutionAndSchedule(context);
                    } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        // The cause of the barrier exception picks the notification: already
                        // inside and unknown causes report a barrier restriction, while already
                        // outside and capacity exceeded each have their own listener call.
                        if (exception.getCause() instanceof DeviceManager.UserAlreadyInsideException)
                            notifyBarrierRestricted(exitDevice);
                        else if (exception.getCause() instanceof DeviceManager.UserAlreadyOutsideException) {
                            for (BeaconListener listener : listeners)
                                listener.onAlreadyOutside(exitDevice);
                        } else {
                            if (exception.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
                                for (BeaconListener listener : this.listeners)
                                    listener.onCapacityExceeded(exitDevice);
                            } else {
                                notifyBarrierRestricted(exitDevice);
                            }
                        }
                        trigger.markExecutionAndSchedule(context);
                    }
                break;

            // ENTER_FIRST_TIME first checks how long ago the trigger was first seen, then enforces
            // policy with the trigger's stored status and picks an entry mode from the current
            // activity.
            case ENTER_FIRST_TIME:
                Device firstTimeDevice = Device.getDevice(context, trigger.action.deviceUid);
                if (firstTimeDevice != null) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // A missing value becomes a fixed old date, which always passes the
                        // five-minute check below.
                        if (trigger.firstDetection == null)
                            trigger.firstDetection = "2000-01-01 00:00:00";
                        Date firstDetectionDate = dateFormat.parse(trigger.firstDetection);

                        // Example: a first detection 6 minutes ago from a non-MOVEMENT source
                        // marks the trigger executed and reports exit; one 2 minutes ago goes on
                        // to policy checks. MOVEMENT sources always go on.
                        if (new Date().getTime() - firstDetectionDate.getTime() >= TimeUnit.MINUTES.toMillis(5) &&
                                sourceDevice.originalType != Device.DeviceType.MOVEMENT) {
                            trigger.markExecuted(context);
                            notifyExit(firstTimeDevice, trigger);
                            break;
                        }
                    } catch (ParseException ignored) {}

                    try {
                        PolicyDeviceActionManager policyManager = PolicyDeviceActionManager.getInstance(context);
                        // Unlike the other branches, the policy code here is the trigger's status
                        // rather than the device's access type code.
                        policyManager.enforcePolicy(firstTimeDevice, trigger.action.status);

                        // Devices reporting any support level other than NOT_SUPPORTED use the
                        // activity-based entry modes; the rest run the trigger directly.
                        if (firstTimeDevice.supportsActivityRecognitionSetting() != DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                            ActivityType activityType = ActivityType.WALKING;
                            TransitionFilter filter = ActivityRecognitionManager.getInstance(context).transitionFilter;

                            if (filter != null)
                                activityType = filter.getCurrentType();

                            if (ActivityType.UNKNOWN == activityType) {
                                notifyEnter(firstTimeDevice, trigger);
                                break;
                            }

                            // Entry modes are used here; mode ordinals carry the same meanings as
                            // in the APPROACH branch.
                            Device.AccessMode mode = null;
                            if (activityType == ActivityType.VEHICLE)
                                mode = firstTimeDevice.accessEntryVehicle;
                            else if (activityType == ActivityType.WALKING)
                                mode = firstTimeDevice.accessEntryWalk;

                            if (mode != null) {
                                switch (mode.ordinal()) {
                                    case 0:
                                        notifyAccessGranted(firstTimeDevice, trigger);
                                        trigger.markExecuted(context);
                                        break;
                                    case 1:
                                        prepareTrigger(sourceDevice, trigger);
                                        break;
                                    case 2:
                                        notifyEnter(firstTimeDevice, trigger);
                                        break;
                                }
                                break;
                            }
                            notifyEnter(firstTimeDevice, trigger);
                        } else
                            prepareTrigger(sourceDevice, trigger);
                    } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        notifyReservationRestricted(firstTimeDevice, trigger);
                        trigger.markExecutionAndSchedule(context);
                    } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException exception) {
                        exception.printStackTrace();
                        notifyBarrierRestricted(firstTimeDevice);
                        trigger.markExecutionAndSchedule(context);
                    }
                }
        }
    }

    /**
     * Passes the device and its trigger to every listener in registration order.
     */
    public final void notifyEnter(Device device, Trigger trigger) {
        for (BeaconListener listener : this.listeners)
            listener.onEnter(device, trigger);
    }

    public final void notifyExit(Device device, Trigger trigger) {
        for (BeaconListener listener : listeners)
            listener.onExit(device, trigger);
    }

    /**
     * Only the device reaches the listeners; the trigger argument is not passed on.
     */
    public final void notifyAccessGranted(Device device, Trigger trigger) {
        for (BeaconListener beaconListener : this.listeners)
            beaconListener.onAccessGranted(device);
    }

    @SuppressWarnings("SameParameterValue")
    public final void notifyDeviceStatus(EasyClockinDevice device, String status) {
        for (BeaconListener listener : this.listeners)
            listener.onDeviceStatus(device, status);
    }

    /**
     * Reports the devices currently covered by the scan: background-connected devices tagged
     * BACKGROUND_CONNECTION and filter-matched devices tagged BEACON; while not scanning,
     * listeners get an empty list.
     */
    public final void notifyScanResults(LinkedList<Device> devices, LinkedList<ScanFilter> filters) {
        ArrayList<Device> foundDevices = new ArrayList<>();

        if (scanning) {
            if (devices != null) {
                for (final Device device : devices) {
                    // The tag is set on the shared Device objects, so a device in both lists ends
                    // up tagged BEACON and appears twice.
                    device.checked = "BACKGROUND_CONNECTION";
                    foundDevices.add(device);
                }
            }
            if (filters != null) {
                // A filter without address and manufacturer data reuses the previously resolved list
                List<Device> filterDevices = devices;
                for (final ScanFilter filter : filters) {
                    // Filters with an address are resolved by the Bluetooth id derived from that
                    // address; others fall back to manufacturer data.
                    if(filter.getDeviceAddress() == null){
                        byte[] bytes = filter.getManufacturerData();
                        if (bytes != null) {
                            // With the 23-byte layout from buildScanFilter and a 16-byte uuid,
                            // bytes 18 to 21 are the major followed by the minor, used in
                            // upper-case hex as the Bluetooth id.
                            byte[] majorMinor = {bytes[18], bytes[19], bytes[20], bytes[21]};
                            filterDevices = Device.getDevicesByBluetoothId(context, DataUtils.bytesToHex(majorMinor).toUpperCase());
                        }
                    }else
                        filterDevices = Device.getDevicesByBluetoothId(context, Device.getBluetoothId(filter.getDeviceAddress()));
                    if (filterDevices != null)
                        for (final Device device : filterDevices) {
                            device.checked = "BEACON";
                            foundDevices.add(device);
                        }
                }
            }
        }
        // Listeners are called even when nothing was found, so an empty list tells them the scan
        // has no devices.
        for (BeaconListener listener : listeners)
            listener.onScanResults(foundDevices);
    }

    @SuppressWarnings("SameParameterValue")
    public final void notifyDeviceEvent(Device tappedDevice, String eventType) {
        for (BeaconListener listener : listeners)
            listener.onDeviceEvent(tappedDevice, eventType);
    }

    public final void notifyBarrierRestricted(Device device) {
        for (BeaconListener listener : listeners)
            listener.onBarrierRestricted(device);
    }

    @SuppressWarnings("SameParameterValue")
    public final void notifyDeviceChanged(EasyClockinDevice device) {
        for (BeaconListener listener : listeners)
            listener.onDeviceChanged(device);
    }

    /**
     * Only the device reaches the listeners; the trigger argument is not passed on.
     */
    public final void notifyReservationRestricted(Device device, Trigger trigger) {
        for (BeaconListener listener : listeners)
            listener.onReservationRestricted(device);
    }

    /**
     * Forgets the cached access level of each location, so the next loadTriggers starts those
     * locations from level 0 again.
     */
    public final void removeLocationCache(String[] locationUids) {
        synchronized (accessLevels) {
            for (String locationUid : locationUids)
                accessLevels.remove(locationUid);
        }
    }

    /**
     * Rebuilds scanning from the database: loads triggers, starts activity transition updates,
     * splits triggers into background connections and scan filters, then schedules the scan.
     * Returns false, after stopping, when there are no triggers or the limit is exceeded.
     */
    public final boolean startScanning() {
        Context appContext = this.context;
        this.scanFilters = new ArrayList<>();

        try {
            ArrayList<Trigger> triggers = loadTriggers();

            // With nothing to watch, the scan is stopped fully rather than left idle.
            if (triggers.isEmpty()) {
                stopScanning();
                return false;
            }

            this.activeSession = ActivityRecognitionManager.getInstance(appContext);

            TransitionRequest request = ActivityRecognitionManager.createRequest();
            // Activity transitions are needed by handleTrigger, which reads the transition
            // filter's current type.
            activeSession.requestTransitionUpdates(request);

            LinkedList<Trigger> backgroundTriggers = new LinkedList<>();
            LinkedList<Device> backgroundDevices = new LinkedList<>();
            LinkedList<ScanFilter> beaconFilters = new LinkedList<>();

            for (Trigger trigger : triggers)
                if (Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME.equals(trigger.localizationEvent.action)) {
                    // Read once per ENTER_FIRST_TIME trigger; when on (the default) those triggers
                    // are run by background connection instead of waiting for a beacon.
                    boolean isBackgroundConnectEnabled = appContext.getSharedPreferences(
                            User.getUid(appContext), 0
                    ).getBoolean("bluetooth_background_connections", true);
                    if (isBackgroundConnectEnabled) {
                        backgroundTriggers.add(trigger);
                        backgroundDevices.add(trigger.action.device);
                    } else
                        beaconFilters.add(buildScanFilter(trigger.action.device));
                } else
                    beaconFilters.add(buildScanFilter(trigger.action.device));

            // The order matters: releaseConnections empties connectedDevices before
            // registerTriggers adds the new ones, so the devices just registered are not
            // disconnected at once.
            scheduleScan(beaconFilters);
            releaseConnections();
            registerTriggers(backgroundTriggers);
            notifyScanResults(backgroundDevices, beaconFilters);
        } catch (UserAutomatedActionsLimitExceededException ex) {
            ex.printStackTrace();
            stopScanning();
            return false;
        }
        return true;
    }

    /** A scan mode that overrides the user's "beacon_scan_mode" (set by UI tests before scanning). */
    public Integer scanMode = null;

    public final Object filterLock = new Object();
    public boolean filtersReady;

    /**
     * Requires every filter without an address to carry manufacturer data of at least 22 bytes, or
     * the array access throws; afterwards filtersReady is true.
     */
    public final void enableScanFilters() {
        synchronized (filterLock) {
            for (ScanFilter filter : scanFilters)
                if (filter.getDeviceAddress() == null) {
                    byte[] bytes = filter.getManufacturerData();
                    byte[] majorMinor = {bytes[18], bytes[19], bytes[20], bytes[21]};
                    DataUtils.bytesToHex(majorMinor).toUpperCase();
                }
            filtersReady = true;
        }
    }

    /**
     * Synchronized on the manager so two callers cannot both pass the scanning check and build
     * settings twice.
     */
    public final synchronized boolean startBluetoothScan() {
        Context appContext = this.context;
        final boolean bluetoothScanEnabled = (appContext.getSharedPreferences(
                User.getUid(appContext), 0
        ).getBoolean("beacon_scan_enabled", true));
        // The user's scan switch defaults to on when never set.
        if (!bluetoothScanEnabled) return false;

        try {
            this.bluetoothService = BluetoothSingleton.getInstance(this.context).service;
        } catch (com.sylemex.everoulibrary.managers.BluetoothManager.BluetoothInitializationException exception) {
            exception.printStackTrace();
            return false;
        }

        // With the restriction active and bluetoothState still at its initial 1, no scan starts.
        if (DataUtils.scanRestricted() && bluetoothState == 1)
            return false;

        // Settings are built only on the first start; a call while already scanning skips to
        // reloading triggers.
        if (!this.scanning) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return false;
            }
            // Set before startScanning runs, so if that finds no triggers its stopScanning call
            // sees a running scan and tears it down.
            this.scanning = true;
            this.scanner = adapter.getBluetoothLeScanner();
            context.startService(new Intent(context, ZalnovelAccelerometerBeaconService.class));

            // The scanMode field wins over the stored preference, which defaults to
            // ScanSettings.SCAN_MODE_LOW_POWER.
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                    .setScanMode(scanMode != null ? scanMode : context.getSharedPreferences(
                            User.getUid(context), 0
                    ).getInt("beacon_scan_mode", ScanSettings.SCAN_MODE_LOW_POWER))
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);

                // setLegacy exists only from Android O, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BluetoothServices.BluetoothState state = BluetoothServices.getBluetoothState(context);
                    if (state != null && state.mode == 4) {
                        settingsBuilder.setLegacy(false);
                        ScanModeHelper.applyLegacyMode(settingsBuilder);
                    }
                }
            this.scanSettings = settingsBuilder.build();
        }

        // Listeners are told the state on every call, including when the scan was already running.
        for (BeaconListener listener : listeners)
            listener.onScanningChanged(this.scanning);

        // Every call reloads triggers, so this is also how a changed trigger set is picked up.
        return startScanning();
    }

    /**
     * Records each background trigger's device for later release and runs its action immediately
     * through AutomatedActionRunner, holding the connectedDevices monitor throughout.
     */
    public final void registerTriggers(LinkedList<Trigger> backgroundTriggers) {
        synchronized (connectedDevices) {
            for (Trigger currentTrigger : backgroundTriggers) {
                Device trackedDevice = currentTrigger.action.device;
                trackedDevice.getBluetoothId();
                connectedDevices.add(trackedDevice);
                try {
                    AutomatedActionRunner actionRunner = AutomatedActionRunner.getInstance(context);
                    actionRunner.executeAction(currentTrigger);
                } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException exception) {
                    notifyBarrierRestricted(currentTrigger.action.device);
                } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException exception) {
                    notifyBarrierRestricted(currentTrigger.action.device);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DeviceManager.getInstance(context).performAction(currentTrigger.action.device.uid, null, 18, null, ex.getMessage());
                }
            }
        }
    }

    /**
     * Does nothing unless scanning. Stops activity recognition, the accelerometer service, the
     * platform scan and background connections, then disposes of the scan thread.
     */
    public final void stopScanning() {
        if (scanning) {
            ActivityRecognitionManager activityRecognitionManager = this.activeSession;

            if (activityRecognitionManager != null && activityRecognitionManager.started) {
                // Cleared first, so the listeners below are told activity recognition is now
                // inactive.
                activityRecognitionManager.started = false;

                if (activityRecognitionManager.isActive())
                    activityRecognitionManager.removeUpdates();

                if (activityRecognitionManager.isRemoving())
                    activityRecognitionManager.removeTransitionUpdates();

                for (ActivityListener listener : activityRecognitionManager.listeners)
                    listener.onActiveChanged(activityRecognitionManager.started);
            }

           context.stopService(new Intent(context, ZalnovelAccelerometerBeaconService.class));
           stopScanInternal();
           releaseConnections();
           // Quitting the thread and clearing its handler drops any pending scan task or
           // ScanResultTask; the next getScanHandler call creates new ones.
           synchronized (schedulerLock) {
               if (this.scanThread != null) {
                   this.scanThread.quit();
                   this.scanThread = null;
               }
               Handler handler = this.scanHandler;
               if (handler != null) {
                   handler.removeCallbacksAndMessages(null);
                   this.scanHandler = null;
               }
           }

            // Cleared before notifyScanResults so that call reports an empty device list.
            this.scanning = false;

            for (BeaconListener beaconListener : listeners)
                beaconListener.onScanningChanged(scanning);

            notifyScanResults(null, null);
        }
    }

    /**
     * Disconnects every open connection to the tracked devices' addresses, then forgets the
     * devices; without a Bluetooth service nothing is disconnected but the list is still emptied.
     */
    public final void releaseConnections() {
        synchronized (connectedDevices) {
            if (!connectedDevices.isEmpty()) {
                if (bluetoothService != null) {
                    for (Device device : connectedDevices) {
                        List<ZalnovelBluetoothConnection> connections = bluetoothService.getConnections(device.getAddress());
                        if (connections != null && !connections.isEmpty())
                            for (ZalnovelBluetoothConnection bluetoothConnection : connections)
                                if (bluetoothConnection.connected)
                                    bluetoothConnection.disconnect();
                    }
                }
                connectedDevices.clear();
            }
        }
    }

    /**
     * Handles one scan result: reports its RSSI, finds the matching device and its triggers that
     * are due, and sends each to handleTrigger, with optional buffering or RSSI filtering for
     * CONTACT triggers.
     */
    public final class ScanResultTask implements Runnable {
		public final ScanResult scanResult;
		/** Set for the result DetectionTimerTask picked, so it is handled instead of buffered again. */
		public final boolean fromDetectionBuffer;

		public ScanResultTask(ScanResult scanResult) {
			this(scanResult, false);
		}

		/**
		 * Posted tasks use the one-argument form with false; handleDetection passes true.
		 */
		public ScanResultTask(ScanResult scanResult, boolean fromDetectionBuffer) {
			super();
			this.scanResult = scanResult;
			this.fromDetectionBuffer = fromDetectionBuffer;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public final void run() {
			final String bluetoothId = Device.getBluetoothId(scanResult.getDevice().getAddress());
			// Results whose address gives no Bluetooth id are ignored before any listener is
			// called.
			if (bluetoothId == null) return;

            scanResult.getRssi();

            // The RSSI is reported before the device lookup, so listeners also see beacons with no
            // triggers.
            int rssi = scanResult.getRssi();
            for (final BeaconListener listener : listeners)
                listener.onRssiUpdated(rssi, bluetoothId);

            final Context context = BeaconManager.this.context;

            List<Device> deviceList = Device.getDevicesByBluetoothId(BeaconManager.this.context, bluetoothId);

            List<Trigger> triggers = null;
			// Only the first device sharing this Bluetooth id is used.
			if (!deviceList.isEmpty()) {
				final Device device = deviceList.get(0);

				Device d = Device.getDevice(context, device.uid);
                if (d != null) {
                    Calendar earliestExecutionTime = Calendar.getInstance();
                    Calendar earliestDetectionTime = Calendar.getInstance();
                    Device.AccessType accessType = d.accessType;

                    // A device without an access type loads no triggers and nothing is handled.
                    if (accessType == null) {
                        triggers = null;
                    } else {
                        // Access type ordinal picks how long a trigger must stay undetected before
                        // it fires again: 30 s for ordinal 2 and by default, 5 s for ordinal 5,
                        // and for 3 or 4 either 30 s when both txpower and extender are nonzero or
                        // 5 s otherwise.
                        switch (accessType.ordinal()) {
                            case 2:
                                earliestDetectionTime.add(Calendar.SECOND, -30);
                                break;
                            case 3:
                            case 4:
                                if (d.txpower.intValue() != 0 && d.extender.intValue() != 0)
                                    earliestDetectionTime.add(Calendar.SECOND, -30);
                                else
                                    earliestDetectionTime.add(Calendar.SECOND, -5);
                                break;
                            case 5:
                                earliestDetectionTime.add(Calendar.SECOND, -5);
                                break;
                            default:
                                earliestDetectionTime.add(Calendar.SECOND, -30);
                                break;
                        }

                        @SuppressLint("SimpleDateFormat")
                        final DateFormat androidTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Times are written in UTC as fixed-width text, so the SQL comparisons
                        // below are string comparisons that rely on the stored values using the
                        // same format and zone.
                        androidTimeFormatter.setTimeZone(TimeZone.getTimeZone("utc"));

                        // Example: with a 5-second window, a trigger last detected 3 s ago is
                        // skipped and one detected 6 s ago is loaded; last_execution must lie
                        // before the current time.
                        Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
                                .query("\"trigger\"", null,
                                        "event_device_uid=? AND enabled AND (last_execution< ? OR last_execution IS NULL) AND (last_detection< ? OR last_detection IS NULL)",
                                        new String[]{
                                                device.uid,
                                                androidTimeFormatter.format(earliestExecutionTime.getTime()),
                                                androidTimeFormatter.format(earliestDetectionTime.getTime())
                                        },
                                        null, null, null, null);

                        ArrayList<Trigger> handledFirst = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            // Each trigger is rebuilt from its row and its action device reloaded,
                            // with the non-localization events cleared.
                            Trigger eagerTrigger = new CursorTrigger(cursor);
                            eagerTrigger.timeEvent = null;
                            eagerTrigger.protectEvent = null;
                            eagerTrigger.deviceEvent = null;
                            eagerTrigger.action.device = Device.getDevice(context, eagerTrigger.action.deviceUid);
                            handledFirst.add(eagerTrigger);
                        }
                        cursor.close();
                        triggers = handledFirst;
                    }
                }

                if (triggers != null && !triggers.isEmpty()) {
                    triggers.size();

                    for (Trigger trigger : triggers) {
                        trigger.toString();

                        final Trigger.LocalizationEvent localizationEvent = trigger.localizationEvent;

                        if (localizationEvent.action == Trigger.LocalizationEvent.LocalizationAction.CONTACT) {
                            // The detection mode applies to CONTACT triggers only; the default is
                            // 2.
                            int detectionMode = context.getSharedPreferences(
                                    User.getUid(context), 0
                            ).getInt("scan_detection_mode", 2);

                            // In mode 1 the first result opens a window of scan_detection_ms, 1000
                            // ms by default; while detectionTimer is set, later results are only
                            // buffered, and DetectionTimerTask then hands one back through
                            // handleDetection.
                            if (detectionMode == 1 && !fromDetectionBuffer) {
                                if (detectionTimer == null) {
                                    detectionBuffer.clear();
                                    detectionTimer = new Timer();
                                    DetectionTimerTask timerTask = new DetectionTimerTask(BeaconManager.this);
                                    detectionTimer.schedule(
                                            timerTask,
                                            context.getSharedPreferences(User.getUid(context), 0).getLong("scan_detection_ms", 1000)
                                    );
                                }
                                synchronized (detectionBuffer) {
                                    detectionBuffer.add(scanResult);
                                }
                                // Returning here leaves the remaining triggers for this result
                                // unhandled.
                                return;
                            }

                            // Mode 2, the default, drops weak signals. Example: with the default
                            // limit of -90, an RSSI of -95 skips this trigger and moves on to the
                            // next one.
                            if (detectionMode == 2) {
                                int resultRssi = scanResult.getRssi();
                                int threshold = context.getSharedPreferences(
                                        User.getUid(context), 0
                                ).getInt("scan_detection_rssi_limit", -90);

                                if (resultRssi < threshold)
                                    continue;
                            }
                        }
                        // The first device found for this Bluetooth id is passed as the source
                        // device.
                        handleTrigger(device, trigger);
                    }
                }
			}
		}

	}

    /**
     * Shows the notification a beacon detection raises (the superuser screen's notification
     * test): a local notification asking to run the detected device's action.
     */
    public static void showTestNotification(Context context) {
        // The alert text comes from the string resource; NotificationManager does the displaying.
        com.sylemex.sentiolibrary.models.PushNotification notification = new com.sylemex.sentiolibrary.models.PushNotification();
        notification.action = com.sylemex.sentiolibrary.models.PushNotification.Action.UNKNOWN;
        notification.category = com.sylemex.sentiolibrary.models.PushNotification.Category.TRIGGER_LOCAL_OPEN_ACTION;
        notification.alert = context.getString(com.sylemex.zalnovel.R.string.log_beacon_detected_ask);
        com.sylemex.zalnovel.NotificationManager.getInstance(context).handleNotification(notification);
    }

    /** Clock-in beacons being watched (device uid -> its trigger) and their clock-in subscriptions. */
    public final java.util.HashMap<String, Trigger> monitoredTriggers = new java.util.HashMap<>();
    /**
     * Device uid mapped to its subscription object, guarded by its own monitor in setSubscription
     * and removeSubscription.
     */
    public final java.util.HashMap<String, Object> clockinSubscriptions = new java.util.HashMap<>();

    /** Starts watching a clock-in beacon: its trigger joins the scan, which is rebuilt. */
    public final void startMonitoring(Device device, Trigger trigger) {
        // Keyed by device uid, so a second call for the same device replaces its trigger.
        synchronized (monitoredTriggers) {
            monitoredTriggers.put(device.uid, trigger);
        }
        // The boolean result of startBluetoothScan is not checked here.
        startBluetoothScan();
    }

    /** The clock-in subscription the server confirmed for a watched beacon. */
    public final void setSubscription(Device device, Object subscription) {
        synchronized (clockinSubscriptions) {
            clockinSubscriptions.put(device.uid, subscription);
        }
    }

    /**
     * Removing a device with no stored subscription has no effect.
     */
    public final void removeSubscription(Device device) {
        synchronized (clockinSubscriptions) {
            clockinSubscriptions.remove(device.uid);
        }
    }

    /** Handles the scan result DetectionTimerTask chose from the detection window. */
    public final void handleDetection(ScanResult scanResult) {
        // Runs on the calling thread rather than being posted to the scan handler; the true flag
        // skips the mode-1 buffering so the result reaches handleTrigger.
        new ScanResultTask(scanResult, true).run();
    }

    /**
     * Results gathered during a mode-1 detection window; additions happen under this list's own
     * monitor.
     */
    public final ArrayList<ScanResult> detectionBuffer = new ArrayList<>();
    /**
     * Non-null while a mode-1 detection window is open.
     */
    public Timer detectionTimer = null;

    /**
     * Created by getScanHandler and quit by stopScanning, both under schedulerLock.
     */
    public HandlerThread scanThread = null;

    /**
     * Stops the platform scan, clears the filters and resets the flags so the next scheduleScan
     * can post again. Stop failures are swallowed, a null scanner included, so teardown always
     * reaches the resets.
     */
    @SuppressLint("MissingPermission")
    public final void stopScanInternal() {
        synchronized (filterLock) {
            // On Android O and later only the PendingIntent scan is stopped; below O only the
            // callback scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (this.scanPendingIntent != null) {
                    try {
                        this.scanner.stopScan(this.scanPendingIntent);
                    } catch (Exception ex) {
                    }
                }
            } else if (this.scanCallback != null) {
                try {
                    this.scanner.stopScan(this.scanCallback);
                } catch (Exception ex) {
                }
            }
            this.scanFilters.clear();
            this.filtersReady       = false;
            this.scanScheduled      = false;
        }
    }

    /**
     * When the user is inside the device's location, marks every enabled, unexecuted action-type 4
     * trigger of that device executed, updates each on its own thread and restarts geofencing if
     * any were found.
     */
    public final void onDeviceInLocation(Device device) {
		String locUid = device.locUid;
		if(Location.isInLocation(this.context, locUid)){
			// Expects at least one device for this Bluetooth id, since the first entry's uid is
			// read without a check.
			List<Device> deviceList = Device.getDevicesByBluetoothId(this.context, device.getBluetoothId());
			Cursor cursor = DatabaseHelper.getInstance(this.context).getReadableDatabase().query("\"trigger\"", null, "event_device_uid=?  AND action_type=? AND enabled AND NOT executed", new String[] {deviceList.get(0).uid, String.valueOf(4)}, null, null, null, null);
			ArrayList<Trigger> triggers = new ArrayList<>(); 
			while(cursor.moveToNext()){
				Trigger trigger = new CursorTrigger(cursor);
				triggers.add(trigger);
			}
			cursor.close();
			if (!triggers.isEmpty()) {
                for (Trigger trigger : triggers) {
                    trigger.markExecuted(this.context);
                    trigger.markExecutionAndSchedule(this.context);
                    // Each TriggerUpdater runs on a new thread so this caller does not wait for
                    // it.
                    new Thread(new TriggerUpdater(trigger, this.context)).start();
                }
                // Geofencing restarts once after all triggers are updated, not once per trigger.
                GeofenceManager.getInstance(this.context).restart();
            }
		}
	}
}
