/*
 * Location subclass whose constructors set either the uid alone, or the uid with latitude,
 * longitude and accuracy; other inherited fields keep their defaults.
 */
package app.background;

import com.sylemex.sentiolibrary.models.Location;

public final class CoordinateLocation extends Location {

    public CoordinateLocation(String uid, Double lat, Double lng, Double accuracy) {
        this.uid = uid;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
    }

    public CoordinateLocation(String uid) {
        this.uid = uid;
    }
}
