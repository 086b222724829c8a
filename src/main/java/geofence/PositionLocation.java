/*
 * Adapts a geofence record and its event into a zone Location. The uid comes from the record, and
 * latitude, longitude and accuracy come from the event's fix. The name is the fix time formatted
 * in UTC as yyyy-MM-dd HH:mm:ss.
 */
package geofence;

import geofencing.GeofenceRecord;
import geofencing.GeofenceEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class PositionLocation extends com.sylemex.sentiolibrary.models.Location {
    public final GeofenceRecord source;

    public PositionLocation(GeofenceRecord request, GeofenceEvent res) {
        source = request;
        uid = request.getUid();
        android.location.Location l = res.location;
        lat = l.getLatitude();
        lng = l.getLongitude();
        accuracy = (double)l.getAccuracy();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(l.getTime());
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        name = sdf.format(cal.getTime());
    }
}
