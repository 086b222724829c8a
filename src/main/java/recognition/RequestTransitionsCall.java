/*
 * Defines an ApiCall that starts activity transition updates: it stores a TransitionRequest and a
 * PendingIntent, and execute returns null once LocationHost is called.
 */
package recognition;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;
import location.TransitionRequest;

/** Registers the PendingIntent for the request's activity transitions. */
public final class RequestTransitionsCall extends ApiCall<Void> {
    public final TransitionRequest request;
    public final PendingIntent pendingIntent;

    public RequestTransitionsCall(ApiClientWrapper client, TransitionRequest request, PendingIntent pendingIntent) {
        super(client);
        this.request = request;
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // Only the PendingIntent is handed to LocationHost here; the transitions reach the
        // receiver through that intent, not as a result.
        LocationHost.requestActivityTransitionUpdates(pendingIntent);
        return null;
    }
}
