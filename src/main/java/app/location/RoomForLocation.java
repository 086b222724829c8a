/*
 * Room subclass whose constructor only ties the new room to a location by copying the location's
 * uid.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

public final class RoomForLocation extends Room {
    public RoomForLocation(Location location) {
        locUid = location.uid;
    }
}
