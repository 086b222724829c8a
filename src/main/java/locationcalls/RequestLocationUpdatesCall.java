/*
 * Defines an ApiCall that starts location updates: execute hands the LocationRequest and the
 * PendingIntent to LocationHost and returns null, so fixes arrive through the intent rather than
 * as the call's result.
 */
package locationcalls;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;
import com.google.android.gms.location.LocationRequest;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;

/** Starts location updates for the request; each fix goes to the PendingIntent. */
public final class RequestLocationUpdatesCall extends ApiCall<Void> {
    /**
     * The request is kept by reference and read only when execute runs, so changes made to it
     * before then are the ones that are used.
     */
    public final LocationRequest request;
    public final PendingIntent pendingIntent;

    public RequestLocationUpdatesCall(ApiClientWrapper client, LocationRequest request, PendingIntent pendingIntent) {
        super(client);
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        LocationHost.requestLocationUpdates(context, request, pendingIntent);
        return null;
    }
}
