/*
 * Defines an ApiCall that undoes location updates: execute passes the stored PendingIntent to
 * LocationHost and returns null.
 */
package locationcalls;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;

/** Stops the location updates sent to the PendingIntent. */
public final class RemoveLocationUpdatesCall extends ApiCall<Void> {
    public final PendingIntent pendingIntent;

    public RemoveLocationUpdatesCall(ApiClientWrapper client, PendingIntent pendingIntent) {
        super(client);
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // Only the intent is given here, so the intent is what picks the updates that end; no
        // LocationRequest is needed to stop them.
        LocationHost.removeLocationUpdates(context, pendingIntent);
        return null;
    }
}
