package app.location;

/**
 * Host of a SatelliteInfoDialog: the location-info hub (MainSettingsActivity). The dialog and its
 * tasks cast it back to the activity (or to Context) for their UI work.
 */
public interface DeviceHolder {
}
