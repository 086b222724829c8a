/*
 * Sends a POST request with a location's uid, latitude, longitude, accuracy and both protect flags
 * as string parameters. It adds a "Basic "-prefixed Authorization header built by HeaderUtils.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationSaveRequest extends StringRequest {

    public final Location location;

    public final Context context;

    public LocationSaveRequest(String url, LocationResponseHandler listener, com.android.volley.Response.ErrorListener errorListener,
                               Context context, Location location) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        Location loc = this.location;
        params.put("loc_uid", loc.uid);
        // Numbers and flags become text through String.valueOf. For example, a latitude of 40.5 is
        // sent as "40.5" and a true flag as "true".
        params.put("lat", String.valueOf(loc.lat));
        params.put("long", String.valueOf(loc.lng));
        params.put("accuracy", String.valueOf(loc.getAccuracy()));
        // this.location and loc are the same object, so both protect flags come from the same
        // location as the coordinates.
        params.put("protect_on_enter", String.valueOf(location.protectOnEnter));
        params.put("protect_on_exit", String.valueOf(location.protectOnExit));

        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
