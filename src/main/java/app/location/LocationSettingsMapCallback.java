/*
 * When the map is ready, centres it on the location's coordinates at a zoom based on the
 * location's accuracy. It draws a filled circle whose radius is that accuracy and keeps the circle
 * in the settings activity's marker field. A location without coordinates leaves the activity's
 * map and marker fields as they were.
 */
package app.location;

import android.os.RemoteException;

import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class LocationSettingsMapCallback implements OnMapReadyCallback {
    public final LocationSettingsActivity activity;
    public final Location location;

    public LocationSettingsMapCallback(LocationSettingsActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        this.activity.getClass();
        if (this.location.hasCoordinates()) {
            double lat = this.location.lat;
            double lng = this.location.lng;
            LatLng latLng = new LatLng(lat, lng);
            this.activity.map = map;
            // Zoom out as the accuracy radius grows
            float zoom = (int) (16.0d - (Math.log((((double) this.location.getAccuracy()) + 200.0d) / 500.0d) / Math.log(2.0d)));
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0.0f, 0.0f)));
            CircleOptions options = new CircleOptions();
            options.center = new LatLng(lat, lng);
            options.radius = (double) this.location.getAccuracy();
            options.fillColor = 570425599;
            options.strokeWidth = 0.0f;
            Circle circle;
            try {
                // addCircle goes through the map's remote delegate, and a RemoteException is
                // rethrown as the unchecked RuntimeRemoteException.
                circle = new Circle(map.delegate.addCircle(options));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            this.activity.marker = circle;
        }
    }
}
