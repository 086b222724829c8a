package locationapi;

import android.content.Context;

import com.google.android.gms.common.api.b_2;

/** The geofencing client; calls go through its connection h. */
public final class GeofenceClient extends b_2 {
    /**
     * Only hands the context on; no geofencing calls are defined here.
     */
    public GeofenceClient(Context context) {
        super(context);
    }
}
