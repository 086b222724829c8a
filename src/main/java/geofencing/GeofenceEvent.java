package geofencing;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationHost;

import java.util.ArrayList;
import java.util.List;

/**
 * One geofence transition as delivered to GeofenceTransitionsReceiver (Play services'
 * GeofencingEvent): transition 1 enter, 2 exit; the geofences crossed; the fix that crossed them.
 */
public final class GeofenceEvent {
    public final int errorCode;
    public final int transition;
    public final List<GeofenceRecord> records;
    public final Location location;

    public GeofenceEvent(int errorCode, int transition, List<GeofenceRecord> records, Location location) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.records = records;
        this.location = location;
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** Reads the event from a transition intent; null when the intent carries none. */
    public static GeofenceEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(LocationHost.EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(LocationHost.EXTRA_TRANSITION, -1);
        if (errorCode == -1 && transition != 1 && transition != 2 && transition != 4) {
            return null;
        }
        List<GeofenceRecord> records = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(LocationHost.EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            records = new ArrayList<>();
            for (String id : ids) {
                records.add(new GeofenceRecord(id));
            }
        }
        Location location = intent.getParcelableExtra(LocationHost.EXTRA_TRIGGERING_LOCATION);
        return new GeofenceEvent(errorCode, transition, records, location);
    }
}
