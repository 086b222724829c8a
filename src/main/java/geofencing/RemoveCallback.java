package geofencing;

import tasks.AsyncResult;
import tasks.CompletionListener;

/**
 * Drops the request from the pending map only when removal succeeded; on failure it stays tracked.
 */
public final class RemoveCallback implements CompletionListener<Void> {

    public final GeofenceManager manager;

    public final GeofenceRequest request;

    public RemoveCallback(GeofenceManager manager, GeofenceRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onComplete(AsyncResult<Void> task) {
        if(task.isSuccessful()) {
            synchronized(manager.pendingGeofences) {
                manager.pendingGeofences.remove(request.requestId);
            }
        }
    }
}
