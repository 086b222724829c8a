/*
 * Defines an ApiCall that starts periodic activity updates: it stores an interval and a
 * PendingIntent, and execute returns null once LocationHost is called.
 */
package recognition;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;

/** Registers the PendingIntent for periodic activity updates every intervalMillis. */
public final class RequestUpdatesCall extends ApiCall<Void> {
    public final long intervalMillis;
    public final PendingIntent pendingIntent;

    public RequestUpdatesCall(ApiClientWrapper client, long intervalMillis, PendingIntent pendingIntent) {
        super(client);
        this.intervalMillis = intervalMillis;
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // Only the PendingIntent is handed to LocationHost; each update reaches the receiver
        // through that intent.
        LocationHost.requestActivityUpdates(pendingIntent);
        return null;
    }
}
