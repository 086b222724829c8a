/*
 * Holds one batch of geofences and the broadcast pending intent that delivers their transitions to
 * GeofenceTransitionsReceiver. GeofenceManager keys pending batches by requestId and sends the
 * data from buildRequest to the geofencing client.
 */
package geofencing;

import locationapi.GeofencingRequestData;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.location.GeofenceTransitionsReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import results.Checks;

public final class GeofenceRequest {
    /**
     * Shared counter; the class lock below hands each new request a distinct requestId within the
     * process.
     */
    public static int nextId;

    public final List<GeofenceRecord> geofences;
    public final Integer initialTrigger;

    public final PendingIntent pendingIntent;
    public final int requestId;

    public GeofenceRequest() {
        throw null;
    }

    public GeofenceRequest(Context context, GeofenceRecord geofence) {
        this(context, Collections.singletonList(geofence));
    }

    public GeofenceRequest(Context context, List<GeofenceRecord> geofences) {
        int id;
        synchronized (GeofenceRequest.class) {
            id = nextId++;
        }
        this.requestId = id;
        this.geofences = geofences;

        this.initialTrigger = null;

        // No action is set, unlike PositionRequest, so every GeofenceRequest from the same context
        // builds an equal Intent for the pending intent.
        Intent intent = new Intent(context, GeofenceTransitionsReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 167772160);
    }

    /**
     * Null entries are skipped; any other entry must be a GeofenceRecord or Checks.checkArgument
     * rejects it.
     */
    public final GeofencingRequestData buildRequest() {
        List<GeofenceRecord> validGeofences = new ArrayList<>();
        if (this.geofences != null && !this.geofences.isEmpty()) {
            for (GeofenceRecord geofence : this.geofences) {
                if (geofence != null) {
                    Checks.checkArgument("Geofence must be created using Geofence.Builder.", geofence instanceof GeofenceRecord);
                    validGeofences.add(geofence);
                }
            }
        }

        // With no initial trigger the default 3 is used; masking keeps the low three bits, so 3
        // stays 3 and 12 would become 4.
        int initialTrigger = this.initialTrigger != null ? this.initialTrigger : 3;
        int triggers = (initialTrigger & 7);

        // Throws when the list is null, empty or holds only nulls.
        Checks.checkArgument("No geofence has been added to this request.", !validGeofences.isEmpty());
        return new GeofencingRequestData(validGeofences, triggers, "");
    }
}
