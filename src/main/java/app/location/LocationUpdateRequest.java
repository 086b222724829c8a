/*
 * Sends a POST request with only a location's uid, latitude, longitude and accuracy, without the
 * protect flags. It adds a "Basic "-prefixed Authorization header built by HeaderUtils. Success
 * goes to a LocationSaveListener and errors to an ApiRequest.
 */
package app.location;

import android.content.Context;

import api.ApiRequest;
import api.StringRequest;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationUpdateRequest extends StringRequest {

    public final Location location;

    public final Context context;

    public LocationUpdateRequest(String url, LocationSaveListener listener, ApiRequest errorListener, Context context, Location location) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        Location loc = this.location;
        params.put("loc_uid", loc.uid);
        // Values are sent as text through String.valueOf; for example, a latitude of 2.0 is sent
        // as "2.0". Longitude goes under the key "long".
        params.put("lat", String.valueOf(loc.lat));
        params.put("long", String.valueOf(loc.lng));
        params.put("accuracy", String.valueOf(loc.getAccuracy()));

        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
