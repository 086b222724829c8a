package handlers;

/**
 * The geofence list screen's callback handle (app.devices.GeofenceCallbackHolder creates it with
 * kind 2 and itself): the geofence tasks (TaskRunner case 6, TaskRunnable2 case 5) reach the
 * holder, and through it the screen, from it.
 */
public final class GeofenceCallback {
    public final int kind;
    public final Object owner;

    public GeofenceCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
