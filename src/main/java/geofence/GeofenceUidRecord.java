/*
 * Setting value that carries only a location's uid and does not set enabled.
 */
package geofence;

import app.data.SettingValue;

import com.sylemex.sentiolibrary.models.Location;

public final class GeofenceUidRecord extends SettingValue {
    public GeofenceUidRecord(Location l) {
        value = l.uid;
    }
}
