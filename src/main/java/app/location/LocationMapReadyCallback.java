/*
 * When the map is ready, stores it on the settings activity and then asks the activity to show the
 * given Android location. The map is assigned before showLocationOnMap is called.
 */
package app.location;

import android.location.Location;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class LocationMapReadyCallback implements OnMapReadyCallback {
    public final LocationSettingsActivity activity;
    public final Location location;

    public LocationMapReadyCallback(LocationSettingsActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        this.activity.map = map;
        this.activity.showLocationOnMap(this.location);
    }
}
