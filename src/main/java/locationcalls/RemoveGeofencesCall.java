/*
 * Defines an ApiCall that removes geofences through LocationHost, picking one of the two removal
 * forms a GeofenceRemovalRequest can carry.
 */
package locationcalls;

import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;
import locationapi.GeofenceRemovalRequest;

/** Removes geofences by PendingIntent, or by request ids when no intent is given. */
public final class RemoveGeofencesCall extends ApiCall<Void> {
    public final GeofenceRemovalRequest request;

    public RemoveGeofencesCall(ApiClientWrapper client, GeofenceRemovalRequest request) {
        super(client);
        this.request = request;
    }

    @Override
    protected Void execute(Context context) {
        // The PendingIntent wins when both are set: it removes what was registered with it, and
        // requestIds is ignored; when both are null, nothing is removed and execute still returns
        // null.
        if (request.pendingIntent != null) {
            LocationHost.removeGeofences(context, request.pendingIntent);
        } else if (request.requestIds != null) {
            LocationHost.removeGeofences(context, request.requestIds);
        }
        return null;
    }
}
