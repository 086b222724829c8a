package app.location;

/**
 * Helper of the location-info hub's SatelliteInfoDialog; the alert count and the technical-service
 * (SAT) lookups run through the dialog's tasks (app.clockin.TaskRunnable).
 */
public final class SatelliteHelper {
}
