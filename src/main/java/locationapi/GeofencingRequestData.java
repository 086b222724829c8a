package locationapi;

import java.util.List;

import geofencing.GeofenceRecord;

/** A geofencing request: the geofences, the initial trigger mask (1 enter, 2 exit, 4 dwell) and a tag. */
public final class GeofencingRequestData {
    public final List<GeofenceRecord> geofences;
    /**
     * A bit mask, so values combine: 1 | 2 = 3 triggers on both enter and exit.
     */
    public final int initialTrigger;
    public final String tag;

    public GeofencingRequestData(List<GeofenceRecord> geofences, int initialTrigger, String tag) {
        // The list is stored as given, not copied.
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
        this.tag = tag;
    }
}
