/*
 * A POST string request that sends a location's uid and firmware update environment as parameters,
 * with an Authorization header built by HeaderUtils from the stored context. The save listener and
 * callback go to the superclass, which reports the outcome.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;

import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationFirmwareEnvRequest extends StringRequest {
    public final Context appContext;
    public final Location location;

    public LocationFirmwareEnvRequest(String url, LocationSaveListener locationSaveListener, VolleyCallback volleyCallback, Context context, Location location) {
        super(Method.POST, url, locationSaveListener, volleyCallback);
        this.appContext = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Fields are read from the stored location on every call, so the parameters show its state
        // when called, not when the request was built.
        Location location = this.location;
        hashMap.put("loc_uid", location.uid);
        hashMap.put("firmware_updates_env", String.valueOf(location.firmwareUpdatesEnv));
        return hashMap;
    }
}
