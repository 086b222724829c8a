/*
 * Completion listener for a geofence removal call; it takes the request out of the manager's
 * pending map only when the call succeeds.
 */
package geofencing;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RemoveCallback implements OnCompleteListener<Void> {

    public final GeofenceManager manager;

    public final GeofenceRequest request;

    public RemoveCallback(GeofenceManager manager, GeofenceRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // After a failure the entry stays, so hasPendingGeofences stays true and a later
        // removeAllGeofences tries it again.
        if(task.isSuccessful()) {
            synchronized(manager.pendingGeofences) {
                manager.pendingGeofences.remove(request.requestId);
            }
        }
    }
}
