/*
 * Reasons a zone enter or exit happened, each with a numeric code (0 to 7 in declaration order)
 * and a lowercase label.
 */
package geofence;

public enum TriggerReason {
    MANUAL(0, "manual"),
    GEOFENCE(1, "geofence"),
    POSITION(2, "position"),
    WIFI(3, "wifi"),
    SERVICE_DESTROY(4, "service_destroy"),
    LOCATION_COORDINATES_REMOVED(5, "location_coordinates_removed"),
    HIGH_ACCURACY_POSITION(6, "high_accuracy_position"),
    DEVICE(7, "device");
    public final int code;
    public final String label;
    TriggerReason(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
