/*
 * Setting value that holds a zone location's uid and is created already enabled.
 */
package geofence;

import app.data.SettingValue;

import com.sylemex.sentiolibrary.models.Location;

public final class ActiveGeofenceRecord extends SettingValue {
    public ActiveGeofenceRecord(Location l) {
        value = l.uid;
        enabled = true;
    }
}
