/*
 * Defines an ApiCall that stops periodic activity updates: execute passes the stored PendingIntent
 * to LocationHost and returns null.
 */
package recognition;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;

/** Unregisters the PendingIntent from periodic activity updates. */
public final class RemoveUpdatesCall extends ApiCall<Void> {
    public final PendingIntent pendingIntent;

    public RemoveUpdatesCall(ApiClientWrapper client, PendingIntent pendingIntent) {
        super(client);
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // With a null PendingIntent nothing is removed, and the call still completes with null
        // rather than failing.
        if (pendingIntent != null) {
            LocationHost.removeActivityUpdates(pendingIntent);
        }
        return null;
    }
}
