package locationapi;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

/** The geofencing client; calls go through its connection apiClient. */
public final class GeofenceClient extends GoogleApi {
    public GeofenceClient(Context context) {
        super(context);
    }
}
