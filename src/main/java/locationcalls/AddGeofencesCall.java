/*
 * Defines an ApiCall run through the API client: execute turns each GeofenceRecord of the request
 * into a LocationHost.Fence, then registers them all in one call together with the request's
 * initial trigger mask.
 */
package locationcalls;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import java.util.ArrayList;
import java.util.List;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;
import geofencing.GeofenceRecord;
import locationapi.GeofencingRequestData;

/** Adds the request's geofences; their transitions go to the PendingIntent. */
public final class AddGeofencesCall extends ApiCall<Void> {
    public final GeofencingRequestData request;
    public final PendingIntent pendingIntent;

    public AddGeofencesCall(ApiClientWrapper client, GeofencingRequestData request, PendingIntent pendingIntent) {
        super(client);
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // Each fence keeps its own id, centre, radius, transition types and expiry, but all of
        // them share the one PendingIntent, so their transitions arrive at a single receiver.
        List<LocationHost.Fence> fences = new ArrayList<>();
        for (GeofenceRecord g : request.geofences) {
            fences.add(new LocationHost.Fence(g.requestId, g.latitude, g.longitude, g.radius, g.transitionTypes,
                    g.expirationDuration, pendingIntent));
        }
        // The fences keep the order of request.geofences; an empty geofence list still reaches
        // addGeofences, with no fences.
        LocationHost.addGeofences(context, fences, request.initialTrigger);
        return null;
    }
}
