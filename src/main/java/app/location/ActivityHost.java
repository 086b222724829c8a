package app.location;

/**
 * Screen a LocationUpdater reports to: the location settings screen (LocationSettingsActivity).
 * The updater and its tasks cast it back to the activity (or to Context) for their UI work.
 */
public interface ActivityHost {
}
