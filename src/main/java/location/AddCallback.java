/*
 * Completion listener for a geofence add: on success it records the request in the
 * GeofenceManager's shared pendingGeofences map, keyed by the request's requestId.
 */
package location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import geofencing.GeofenceManager;
import geofencing.GeofenceRequest;

/** Tracks a geofence request as pending once adding it succeeded; a failed add is not tracked. */
public final class AddCallback implements OnCompleteListener<Void> {
    public final GeofenceManager manager;
    public final GeofenceRequest request;
    public final Object extra;

    public AddCallback(GeofenceManager manager, GeofenceRequest request, Object extra) {
        this.manager = manager;
        this.request = request;
        this.extra = extra;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // The map belongs to the manager and can be reached from other code, so the write
            // locks on the map itself; a second success with the same requestId replaces the
            // earlier entry.
            synchronized (manager.pendingGeofences) {
                manager.pendingGeofences.put(request.requestId, request);
            }
        }
    }
}
