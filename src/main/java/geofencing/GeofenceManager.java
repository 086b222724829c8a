/*
 * Wraps the fused location client and the geofencing client in one process-wide object that
 * registers geofences and starts and stops location updates. start() loads every stored location's
 * geofence from the database, bundles them into one GeofenceRequest and sends it through
 * addGeofence. Each add, removal or update call is queued on the client's dispatcher, then turned
 * into a Task whose callbacks update the shared maps. pendingGeofences and activeRequests are
 * guarded by locking the maps, and each PositionRequest by locking itself. start() must run before
 * stop(), since only start() creates the handler thread that timeouts are cancelled on.
 */
package geofencing;

import androidx.compose.ui.platform.PositionRequestListener;
import locationapi.GeofenceClient;
import locationapi.GeofenceRemovalRequest;
import locationapi.FusedLocationClient;
import locationapi.GeofencingRequestData;
import locationapi.LocationApis;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.background.ResponseHandler;
import location.AddCallback;
import app.location.CallbackHandler;

import com.sylemex.sentiolibrary.exceptions.LocationPermissionsAreNotAllowedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.location.LocationRequest;


import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import compat.PermissionCompat;
import broadcast.BroadcastHelper;

import apiclient.ApiClientWrapper;

import locationcalls.AddGeofencesCall;
import locationcalls.RemoveGeofencesCall;
import locationcalls.RemoveLocationUpdatesCall;
import locationcalls.RequestLocationUpdatesCall;

import results.Checks;
import results.TaskConverter;

public final class GeofenceManager {
    /**
     * Created lazily by getInstance under LOCK and never reset, so every caller shares one manager
     * for the life of the process.
     */
    public static GeofenceManager instance;
    public static final Object LOCK = new Object();

    public final Context context;
    public final FusedLocationClient locationClient;
    public final GeofenceClient geofencingClient;

    /**
     * Both are created in start() and set back to null in stop(); the update-removal callback
     * checks handler for null before cancelling a timeout.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    /**
     * Keyed by GeofenceRequest.requestId; RemoveCallback drops an entry only after its removal
     * call succeeds.
     */
    public final HashMap<Integer, GeofenceRequest> pendingGeofences;
    /**
     * Keyed by PositionRequest.requestId; stopLocationUpdates ignores any request whose id is not
     * a key here.
     */
    public final HashMap<Integer, PositionRequest> activeRequests = new HashMap();
    /**
     * Read and written only inside the synchronized start() and stop(), so the two never
     * interleave.
     */
    public boolean started = false;

    public GeofenceManager(Context context) {
        this.context = context;

        BroadcastHelper.init(context);
        com.google.android.gms.common.api.Api<Object> locationApi = LocationApis.api;

        this.locationClient = new FusedLocationClient(context);
        this.geofencingClient = new GeofenceClient(context);
        this.pendingGeofences = new HashMap();
    }

    public static GeofenceManager getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                // The application context is stored so that the long-lived singleton does not hold
                // on to whatever component first asked for it.
                instance = new GeofenceManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Returns silently when location permission is missing or a request with the same id is
     * already pending; the result arrives later through AddCallback, and any exception is printed
     * rather than thrown.
     */
    public final void addGeofence(final GeofenceRequest request) {
        try {
            if(!LocationPermissions.hasLocationPermission(context)) {
                return;
            }

            synchronized(this.pendingGeofences) {
                if(this.pendingGeofences.containsKey(request.requestId)) {
                    return;
                }
            }

            // Checked separately because on Android Q and later hasLocationPermission looks only
            // at background location, so fine location may still be denied.
            if (PermissionCompat.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                com.google.android.gms.common.api.GoogleApi client = this.geofencingClient;
                GeofencingRequestData geofencingRequest = request.buildRequest();
                PendingIntent pendingIntent = request.pendingIntent;
                ApiClientWrapper apiClient = client.apiClient;
                AddGeofencesCall call = new AddGeofencesCall(apiClient, geofencingRequest, pendingIntent);
                apiClient.dispatcher.enqueue(1, call);
                // Completion goes to AddCallback with this manager and the request, and failures
                // to ResponseHandler on the main thread.
                Task<Void> task = TaskConverter.toTask(call);
                task.addOnCompleteListener(new AddCallback(this, request, null));
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ResponseHandler(2));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one removal for each pending request while holding the map lock; entries leave the
     * map only when RemoveCallback later sees a successful task.
     */
    public final void removeAllGeofences() {
        synchronized(pendingGeofences) {
            try {
                for (Map.Entry<Integer, GeofenceRequest> requestMaps : pendingGeofences.entrySet()) {
                    GeofenceRequest geofenceRequest = requestMaps.getValue();
                    removeGeofence(geofenceRequest);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean hasPendingGeofences() {
        synchronized(this.pendingGeofences) {
            return !this.pendingGeofences.isEmpty();
        }
    }

    /**
     * A tracked request whose active flag is already false does not count.
     */
    public final boolean hasActiveRequests() {
        synchronized(this.activeRequests) {
            for(Map.Entry<Integer, PositionRequest> requestMap: this.activeRequests.entrySet()) {
                PositionRequest request = requestMap.getValue();
                if (request.active) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * stopLocationUpdates takes the same lock again, which Java allows. clear() empties the map at
     * once, while each removal call finishes later.
     */
    public final void stopAllRequests() {
        synchronized(this.activeRequests) {
            for(Map.Entry<Integer, PositionRequest> requestMap: this.activeRequests.entrySet()) {
                PositionRequest request = requestMap.getValue();
                stopLocationUpdates(request);
            }

            this.activeRequests.clear();
        }
    }

    /**
     * The id is a location uid, so the request whose geofences include that uid is removed.
     */
    public final void removeGeofence(final String id) {
        GeofenceRequest geofenceRequest = null;
        synchronized(pendingGeofences) {
            for (GeofenceRequest request : pendingGeofences.values()) {
                for (GeofenceRecord geofence : request.geofences) {
                    // The scan goes on after a match, so if several requests hold the same uid,
                    // the last one visited is the one removed.
                    if (geofence.requestId.equals(id)) {
                        geofenceRequest = request;
                    }
                }
            }
        }
        if(geofenceRequest != null) {
            removeGeofence(geofenceRequest);
        }
    }

    /**
     * Returns true once the removal call is queued, not when it succeeds; false for a null request
     * or when building or queuing the call throws.
     */
    public final boolean removeGeofence(final GeofenceRequest request) {
        if(request == null) {
            return false;
        }

        try {
            com.google.android.gms.common.api.GoogleApi client = this.geofencingClient;
            PendingIntent pendingIntent = request.pendingIntent;
            ApiClientWrapper apiClient = client.apiClient;
            // A request without a pending intent throws here, which the catch below turns into a
            // false result.
            Checks.checkNotNull(pendingIntent, "PendingIntent can not be null.");
            // The removal names no geofence ids and targets everything registered with this
            // request's pending intent.
            GeofenceRemovalRequest removalRequest = new GeofenceRemovalRequest(null, pendingIntent, "");
            RemoveGeofencesCall call = new RemoveGeofencesCall(apiClient, removalRequest);
            apiClient.dispatcher.enqueue(1, call);
            TaskConverter.toTask(call).addOnCompleteListener(new RemoveCallback(this, request));
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns false for a null request, one not tracked in activeRequests, an inactive one, or on
     * an exception; true once the removal call is queued.
     */
    public final boolean stopLocationUpdates(final PositionRequest request) {
        if(request == null) {
            return false;
        }

        try {
            synchronized(this.activeRequests) {
                if(!this.activeRequests.containsKey(request.requestId)) {
                    return false;
                }
            }

            // Locking the request keeps active and timedOut consistent with startLocationUpdates
            // and TimeoutTask, which lock the same object.
            synchronized(request) {
                if(request.active) {
                    com.google.android.gms.common.api.GoogleApi client = this.locationClient;
                    PendingIntent pendingIntent = request.pendingIntent;
                    ApiClientWrapper apiClient = client.apiClient;
                    RemoveLocationUpdatesCall call = new RemoveLocationUpdatesCall(apiClient, pendingIntent);
                    apiClient.dispatcher.enqueue(1, call);

                    TaskConverter.toTask(call).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(final Task<Void> task) {
                            // Only a successful removal clears active, cancels the timeout and
                            // drops the map entry; after a failure the request stays tracked and
                            // active.
                            if (task.isSuccessful()) {
                                synchronized(request) {
                                    request.active = false;

                                    final boolean hasDuration = request.duration != null;
                                    // When timedOut is set, the timeout task has already run and
                                    // is what called this method, so there is nothing left to
                                    // cancel.
                                    if (hasDuration && !request.timedOut) {
                                        Handler handler = GeofenceManager.this.handler;
                                        // Handler is null after stop(), and the thread's queued
                                        // messages went with it.
                                        if (handler != null) {
                                            handler.removeCallbacks(request.timeoutTask);
                                        }
                                    }
                                }

                                synchronized(activeRequests) {
                                    activeRequests.remove(request.requestId);
                                }
                            }
                            PositionRequestListener listener = request.listener;
                            if (listener != null) {
                                task.isSuccessful();
                            }
                        }
                    });
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null request also throws the permission exception. The method returns false when the
     * request is already active or an exception is caught.
     */
    public final boolean startLocationUpdates(final PositionRequest request) throws LocationPermissionsAreNotAllowedException {
        if(request == null || !LocationPermissions.hasLocationPermission(context)) {
            throw new LocationPermissionsAreNotAllowedException();
        }

        try {
            synchronized (request) {
                if (!request.active) {
                    // Both fine and coarse location must be granted before updates are requested.
                    if (PermissionCompat.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        if (PermissionCompat.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            com.google.android.gms.common.api.GoogleApi client = this.locationClient;
                            LocationRequest locationRequest = request.locationRequest;
                            PendingIntent pendingIntent = request.pendingIntent;
                            ApiClientWrapper apiClient = client.apiClient;
                            RequestLocationUpdatesCall call = new RequestLocationUpdatesCall(apiClient, locationRequest, pendingIntent);
                            apiClient.dispatcher.enqueue(1, call);

                            Task<Void> task = TaskConverter.toTask(call);
                            // The outcome goes to CallbackHandler, together with this manager and
                            // the request.
                            task.addOnCompleteListener(new CallbackHandler(2, this, request));
                            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new ResponseHandler(2));
                        }
                    }
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first call creates the handler thread. A later call first queues removal of all pending
     * geofences, then registers the stored ones again, so repeated calls refresh the set.
     */
    public final synchronized void start() {
        if(!started) {
            started = true;

            this.handlerThread = new HandlerThread("GEOLOCATION_MANAGER_HANDLER");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        } else {
            this.removeAllGeofences();
        }

        // iterate each location, get geofence and add to geofence request
        final DatabaseManager databaseManager = DatabaseManager.getInstance(context);

        final List<GeofenceRecord> geofences = new LinkedList<>();
        for(final Location location : databaseManager.getLocations(new Location())) {
            // Locations that have no geofence are skipped.
            GeofenceRecord geofence = location.getGeofence();
            if(geofence != null) {
                geofences.add(geofence);
            }
        }

        // All geofences go into a single request; with none, nothing is sent, because buildRequest
        // would reject an empty list.
        if(!geofences.isEmpty()) {
            this.addGeofence(new GeofenceRequest(context, geofences));
        }
    }

    /**
     * Does nothing unless started. Geofence and update removals are only queued here, and their
     * callbacks run after the thread is gone.
     */
    public final synchronized void stop() {
        if(!started) {
            return;
        }

        if(hasPendingGeofences()) {
            this.removeAllGeofences();
        }

        if(hasActiveRequests()) {
            stopAllRequests();
        }

        // Quitting the thread drops any timeout still queued on its looper, and clearing handler
        // tells the update-removal callback to skip removeCallbacks.
        this.handlerThread.quit();
        this.handlerThread = null;
        this.handler = null;

        this.started = false;
    }
}
