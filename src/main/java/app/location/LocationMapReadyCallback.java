package app.location;

import android.location.Location;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

import maps.MapController;
import maps.MapReadyCallback;

/**
 * Hands the ready map to the settings activity and centres it on the captured location.
 */
public final class LocationMapReadyCallback implements MapReadyCallback {
    public final LocationSettingsActivity activity;
    public final Location location;

    public LocationMapReadyCallback(LocationSettingsActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onMapReady(MapController map) {
        // The map is stored before showLocationOnMap runs, so that call can draw on it.
        this.activity.map = map;
        this.activity.showLocationOnMap(this.location);
    }
}
