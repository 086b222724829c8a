/*
 * Defines an ApiCall that stops activity transition updates: execute passes the stored
 * PendingIntent to LocationHost and returns null.
 */
package recognition;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationHost;

import apiclient.ApiCall;
import apiclient.ApiClientWrapper;

/** Unregisters the PendingIntent from activity transitions. */
public final class RemoveTransitionsCall extends ApiCall<Void> {
    public final PendingIntent pendingIntent;

    public RemoveTransitionsCall(ApiClientWrapper client, PendingIntent pendingIntent) {
        super(client);
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected Void execute(Context context) {
        // The intent alone says which registration ends, so it is the same intent that was given
        // when the transitions were requested.
        LocationHost.removeActivityTransitionUpdates(pendingIntent);
        return null;
    }
}
