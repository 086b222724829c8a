package locationapi;

import android.app.PendingIntent;

import java.util.List;

/** Which geofences to remove: by request ids, or all those registered with a PendingIntent. */
public final class GeofenceRemovalRequest {
    public final List<String> requestIds;
    public final PendingIntent pendingIntent;
    public final String tag;

    /**
     * RemoveGeofencesCall uses pendingIntent whenever it is set and then ignores requestIds.
     */
    public GeofenceRemovalRequest(List<String> requestIds, PendingIntent pendingIntent, String tag) {
        this.requestIds = requestIds;
        this.pendingIntent = pendingIntent;
        this.tag = tag;
    }
}
