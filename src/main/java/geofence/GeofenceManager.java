/*
 * Coordinates zone presence and position tracking as a process-wide singleton. A local broadcast
 * of the user's sharing switches starts or stops a balanced-power sharing request, whose fixes
 * GeofenceCallback hands to ProfileEditor on a new thread. A separate short-lived high-accuracy
 * request ends on its first fix or on expiry. enterZones and exitZones compare incoming zone lists
 * with the stored current-zone membership and notify only the zones whose state changes; exits
 * also reset triggers and refresh the beacon scan. start, stop and restart set up and tear down
 * the receiver, position service, Wi-Fi callback, geofence client and beacon scan, all
 * synchronized on the instance like the two request-removal methods.
 */
package geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.PositionRequestListener;
import androidx.core.content.ContextCompat;

import app.background.TaskRunnable2;
import app.background.ProfileEditor;
import app.data.CursorUser;
import app.data.SettingValue;
import app.data.User;

import broadcast.BroadcastHelper;

import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.exceptions.LocationPermissionsAreNotAllowedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.google.android.gms.location.LocationRequest;
import com.sylemex.zalnovel.position.PositionService;

import geofencing.PositionRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class GeofenceManager {
    /**
     * Set once by getInstance under INSTANCE_LOCK; later calls return it whatever context they
     * pass.
     */
    public static GeofenceManager instance;
    public static final Object INSTANCE_LOCK = new Object();
    public final Context context;
    public final BroadcastHelper localBroadcaster;
    public final geofencing.GeofenceManager geofenceClient;

    public PositionRequest highAccuracyRequest;
    public PositionRequest positionRequest;

    /**
     * DEFAULT_DWELL_MS and FASTEST_INTERVAL_MS are the default interval and fastest interval of
     * the sharing request; DEFAULT_LOITERING_MS is how long a high-accuracy request lasts.
     */
    public static final long DEFAULT_DWELL_MS = TimeUnit.SECONDS.toMillis(30);
    public static final long FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(20);
    public static final long DEFAULT_LOITERING_MS = TimeUnit.SECONDS.toMillis(25);

    /**
     * Only the first start registers it, and stop clears it, so this manager never holds more than
     * one registered Wi-Fi callback.
     */
    public NetworkChangeCallback networkCallback;

    public GeofenceManager(Context context) {
        // The application context is kept because the singleton outlives any activity or service
        // that first asks for it.
        this.context = context.getApplicationContext();
        this.localBroadcaster = BroadcastHelper.getInstance(context);
        this.geofenceClient = geofencing.GeofenceManager.getInstance(this.context);

        highAccuracyRequest = null;
        positionRequest = null;

        beaconManager = BeaconManager.getInstance(context);
    }

    /**
     * Creation is serialized, so two threads cannot build two managers; the first caller's context
     * decides the instance.
     */
    public static GeofenceManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new GeofenceManager(context);
            }
        }
        return instance;
    }

    /** Local broadcast of the user's sharing switches (share_position_enabled, is_sharing_with_users). */
    public static final String ACTION_POSITION_SHARING = "GeofenceManager.POSITION_SHARING";

    /**
     * Only when both extras are true is a sharing request kept. A missing extra counts as false,
     * so a broadcast lacking either switch stops updates.
     */
    private final BroadcastReceiver mCategoryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean positionEnabled = intent.getBooleanExtra("share_position_enabled", false);
            boolean isSharingWithUsers = intent.getBooleanExtra("is_sharing_with_users", false);

            try {
                if (positionEnabled && isSharingWithUsers) {
                    // Uses the same monitor as removePositionUpdates, so this check-and-create
                    // cannot interleave with a removal. The field is set only after
                    // startLocationUpdates returns, so a permission exception leaves it null and
                    // the next broadcast tries again.
                    synchronized (GeofenceManager.this) {
                        if (positionRequest == null) {
                            PositionRequest request = createPositionRequest();
                            geofenceClient.startLocationUpdates(request);
                            positionRequest = request;
                        }
                    }
                } else {
                    removePositionUpdates();
                }
            } catch (LocationPermissionsAreNotAllowedException e) {
                e.printStackTrace();
            }
        }
    };

    public final BeaconManager beaconManager;

    /**
     * Builds a request that polls every 3 s at high accuracy and lasts DEFAULT_LOITERING_MS (25
     * s), but neither stores nor starts it. removeHighAccuracyUpdates can stop it only once a
     * caller assigns it to highAccuracyRequest.
     */
    public PositionRequest createHighAccuracyRequest(Location startingLocation) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(TimeUnit.SECONDS.toMillis(3));

        PositionRequest linger = new PositionRequest(
                this.context,
                1,
                mLocationRequest
        );
        linger.exitRadius = 25.0f;
        linger.enterRadius = 50.0f;
        linger.setDuration(DEFAULT_LOITERING_MS);
        linger.listener = highAccuracyCallback;
        // Stores the starting fix so that onRequestExpired has a location to pass to onPosition.
        linger.lastTrigger = startingLocation;

        return linger;
    }

    public final PositionRequestListener highAccuracyCallback = new PositionRequestListener() {
        @Override
        public void onRequestExpired(@NonNull PositionRequest req) {
            // Forwards to onPosition with the stored trigger location, so both callback paths end in
            // removeHighAccuracyUpdates.
            onPosition(req.lastTrigger);
        }

        // Any fix ends the high-accuracy request; the location itself is not used.
        @Override
        public void onPosition(Location body) {
            removeHighAccuracyUpdates();
        }
    };

    /**
     * Builds the sharing request from defaults that can be overridden per user through the
     * SharedPreferences file named after the uid. For example, a stored geolocation_interval of
     * 60000 and nothing else gives a 60 s interval, a 20 s fastest interval, a 100 m smallest
     * displacement and balanced-power priority.
     */
    public PositionRequest createPositionRequest() {
        Context context = this.context;
        String userId = User.getUid(context);
        long interval = DEFAULT_DWELL_MS;
        long fastestInterval = FASTEST_INTERVAL_MS;
        float minDistance = 100.0f;
        int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        // An empty uid skips the per-user overrides and keeps every default.
        if (!userId.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            interval = prefs.getLong("geolocation_interval", interval);
            fastestInterval = prefs.getLong("geolocation_interval_fastest", fastestInterval);
            minDistance = prefs.getFloat("geolocation_min_distance", minDistance);
            priority = prefs.getInt("geolocation_priority", priority);
        }
        com.google.android.gms.location.LocationRequest mLocationRequest =
                new com.google.android.gms.location.LocationRequest();
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);
        mLocationRequest.setSmallestDisplacement(minDistance);
        mLocationRequest.setPriority(priority);

        PositionRequest request = new PositionRequest(
                context,
                2,
                mLocationRequest
        );

        request.exitRadius = 150.0f;
        request.listener = locationUpdateCallback;
        return request;
    }

    /**
     * Every sharing request built by createPositionRequest shares this one listener.
     */
    public final PositionRequestListener locationUpdateCallback = new GeofenceCallback();

    /** Sends each accepted position of the sharing request to the server (ProfileEditor case 4). */
    public final class GeofenceCallback implements PositionRequestListener {
        public final GeofenceManager manager = GeofenceManager.this;

        @Override
        public void onPosition(Location body) {
            Objects.toString(body);

            // The current user is reloaded for each fix, and the fix is dropped when no user
            // loads. The update runs on a new thread, so the callback does not wait for it.
            CursorUser user = User.loadCurrentUser(context);
            if (user == null) return;

            new Thread(new ProfileEditor(this, user, body, 4)).start();
        }
    }

    /**
     * currentZoneLock guards each check-and-change of a zone's membership and is taken by both
     * enterZones and exitZones. zoneEnterLock also serializes whole enterZones calls and is always
     * taken first, while exitZones takes only currentZoneLock.
     */
    public final Object currentZoneLock = new Object();
    public final Object zoneEnterLock = new Object();

    /**
     * Each zone that is not yet current is added to current and sent an enter with the given
     * reason. A zone that is already current is skipped and only has a missing name fetched. The
     * first newly entered zone sets the current user's lat, lng and accuracy, and a
     * check-permissions broadcast follows. An empty list, or one with no new zone, stores and
     * broadcasts nothing.
     */
    public void enterZones(List<com.sylemex.sentiolibrary.models.Location> zones, TriggerReason triggerReason) {
        synchronized (zoneEnterLock) {
            List<String> enteredZoneUids = new LinkedList<>();
            com.sylemex.sentiolibrary.models.Location mainZone = null;
            for (com.sylemex.sentiolibrary.models.Location l : zones) {

                // The membership test and addToCurrent run under one lock, so a concurrent
                // exitZones cannot remove the zone between them.
                synchronized (currentZoneLock) {
                    if (!l.isInLocation(context)) {
                        l.addToCurrent(context);
                    } else {
                        if (l.name == null) {
                            com.sylemex.sentiolibrary.models.Location.getLocationName(context, l.uid);
                        }
                        continue;
                    }
                }
                if (mainZone == null) {
                    mainZone = l;
                }

                enteredZoneUids.add(l.uid);
                l.sendZoneEnterAsync(context, triggerReason);
                Objects.toString(triggerReason);
            }

            if (mainZone != null) {
                CursorUser user = User.loadCurrentUser(context);
                if (user != null) {
                    user.lat = mainZone.lat;
                    user.lng = mainZone.lng;
                    user.accuracy = mainZone.getAccuracy();
                    user.insertUser(context);
                }
                Intent intent = new Intent("LocationManager.ACTION_CHECK_PERMISSIONS");
                localBroadcaster.sendBroadcast(intent);
            }
        }
    }

    /**
     * Unknown uids are dropped without notice, and the rest are entered as a MANUAL trigger.
     */
    public void enterZonesByUids(List<String> zoneUids) {
        TriggerReason triggerReason = TriggerReason.MANUAL;

        List<com.sylemex.sentiolibrary.models.Location> zones = new LinkedList<>();
        for (String uid : zoneUids) {
            com.sylemex.sentiolibrary.models.Location l = com.sylemex.sentiolibrary.models.Location.getLocation(context, uid);
            if (l == null) continue;
            zones.add(l);
        }
        enterZones(zones, triggerReason);
    }

    /**
     * If wifi is true and Wi-Fi is enabled with a network id other than -1, the zones go to
     * TaskRunnable2 on a new thread and nothing is exited here. Otherwise each current zone loses
     * its current row and is sent an exit, while a zone that is not current is skipped. The exited
     * uids then have their triggers reset and are dropped from the beacon location cache, and the
     * scan restarts.
     */
    public void exitZones(List<com.sylemex.sentiolibrary.models.Location> zones, TriggerReason triggerReason, boolean wifi) {
        if (wifi) {
            WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo;
            boolean connected = wifiMgr.isWifiEnabled() && (connectionInfo = wifiMgr.getConnectionInfo()) != null && connectionInfo.getNetworkId() != -1;
            if (connected) {
                new Thread(new TaskRunnable2(21, this, zones)).start();
                return;
            }
        }
        List<String> exitedZoneUids = new LinkedList<>();

        for (com.sylemex.sentiolibrary.models.Location l : zones) {
            synchronized (currentZoneLock) {
                if (l.isInLocation(context)) {
                    DatabaseManager manager = DatabaseManager.getInstance(context);
                    SettingValue record = new GeofenceUidRecord(l);
                    try {
                        // Deletes the zone's row by uid. releasePermit sits in finally, so the
                        // permit is returned even when the delete throws.
                        manager.writableDatabase().delete("current", "loc_uid=?", new String[]{record.value});
                    } catch (DatabaseManager.UnknownErrorException e) {
                        e.printStackTrace();
                    } finally {
                        DatabaseManager.releasePermit();
                    }
                } else {
                    if (l.name == null) {
                        com.sylemex.sentiolibrary.models.Location.getLocationName(context, l.uid);
                    }
                    continue;
                }
            }
            exitedZoneUids.add(l.uid);
            l.sendZoneExitAsync(context, triggerReason);
            Objects.toString(triggerReason);
        }

        // Stops here when no zone actually left, so triggers and the beacon scan stay untouched.
        if (!exitedZoneUids.isEmpty()) {
            exitedZoneUids.toString();
            String[] a = exitedZoneUids.toArray(new String[0]);
            com.sylemex.sentiolibrary.models.Location.resetTriggers(
                    context,
                    a
            );
            beaconManager.removeLocationCache(a);
            beaconManager.startBluetoothScan();
        }
    }

    /**
     * Does the same uid lookup as enterZonesByUids, but the caller picks the reason and whether a
     * Wi-Fi connection defers the exit.
     */
    public void exitZonesByUids(List<String> zoneUids, TriggerReason triggerReason, boolean wifi) {
        List<com.sylemex.sentiolibrary.models.Location> zones = new LinkedList<>();
        for (String uid : zoneUids) {
            com.sylemex.sentiolibrary.models.Location l = com.sylemex.sentiolibrary.models.Location.getLocation(context, uid);
            if (l == null) continue;
            zones.add(l);
        }
        exitZones(zones, triggerReason, wifi);
    }

    /**
     * Only the first call after construction or stop registers the receiver, starts
     * PositionService in the foreground for a user who shares position, and registers the Wi-Fi
     * callback. Every call, started or not, restarts the geofence client and the beacon scan.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            localBroadcaster.registerReceiver(mCategoryBroadcastReceiver, new IntentFilter(ACTION_POSITION_SHARING));
            CursorUser user = User.loadCurrentUser(context);
            if (user != null && user.sharePositionEnabled) {
                ContextCompat.startForegroundService(context, new Intent(context, PositionService.class));
            }
            if (networkCallback == null) {
                networkCallback = new NetworkChangeCallback(context);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The callback hears only about networks that use Wi-Fi transport.
                NetworkRequest request = new NetworkRequest.Builder().addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI).build();
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }
        geofenceClient.start();
        beaconManager.startBluetoothScan();
    }

    /**
     * The inverse of start (at logout): position and high-accuracy updates, geofence monitoring
     * and the beacon scan stop, and the Wi-Fi callback is unregistered. No-op when not started.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        localBroadcaster.unregisterReceiver(mCategoryBroadcastReceiver);
        context.stopService(new Intent(context, PositionService.class));
        removeHighAccuracyUpdates();
        removePositionUpdates();
        geofenceClient.stop();
        beaconManager.stopScanning();
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // An unregistered callback makes this throw IllegalArgumentException, which is
                // only logged. The field is cleared either way, so the next start registers a
                // fresh one.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            networkCallback = null;
        }
        started = false;
    }

    /**
     * Re-registers the geofences of the stored locations and rebuilds the beacon scan, after
     * locations or their triggers changed; starts everything when not started yet.
     */
    public synchronized void restart() {
        if (!started) {
            start();
            return;
        }
        geofenceClient.start();
        beaconManager.startBluetoothScan();
    }

    /**
     * Clearing the field makes a repeated call a no-op. It locks the same monitor as the sharing
     * receiver.
     */
    public synchronized void removeHighAccuracyUpdates() {
        if (highAccuracyRequest == null) return;
        geofenceClient.stopLocationUpdates(highAccuracyRequest);
        highAccuracyRequest = null;
    }

    public synchronized void removePositionUpdates() {
        if (positionRequest == null) return;
        geofenceClient.stopLocationUpdates(positionRequest);
        positionRequest = null;
    }

    /**
     * In this class it is read and written only inside the synchronized start, stop and restart.
     */
    public boolean started = false;

}
