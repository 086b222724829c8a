package geofencing;

/**
 * A circular geofence (Play services' Geofence): requestId is the location uid it stands for.
 * regionType 1 is a circle; transitionTypes is a mask (1 enter, 2 exit, 4 dwell);
 * expirationDuration -1 means it never expires. Built with GeofenceRecord.Builder.
 */
public final class GeofenceRecord {
    public final String requestId;
    public final int regionType;
    public final double latitude;
    public final double longitude;
    public final float radius;
    public final long expirationDuration;
    public final int transitionTypes;

    public GeofenceRecord(String requestId, int regionType, double latitude, double longitude, float radius,
                          long expirationDuration, int transitionTypes) {
        this.requestId = requestId;
        this.regionType = regionType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    /** A geofence known only by its id, as a transition reports it. */
    public GeofenceRecord(String requestId) {
        this(requestId, 1, 0.0, 0.0, 0.0f, -1L, 0);
    }

    public String getRequestId() {
        return requestId;
    }

    /** The uid of the location this geofence stands for. */
    public String getUid() {
        return requestId;
    }

    public static final class Builder {
        public String requestId;
        public int regionType;
        public double latitude;
        public double longitude;
        public float radius;
        public long expirationDuration;
        public int transitionTypes;

        public GeofenceRecord build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (regionType != 1) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new GeofenceRecord(requestId, regionType, latitude, longitude, radius, expirationDuration, transitionTypes);
        }
    }
}
