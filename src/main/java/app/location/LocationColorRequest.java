/*
 * Sends a POST request carrying a location's uid and a header color as parameters. It adds the
 * same kind of Authorization header, built by HeaderUtils with a "Basic " prefix. Both the
 * parameter map and the header map are built fresh on every call.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationColorRequest extends StringRequest {

    public final Context context;

    public final Location location;

    public final String headerColor;

    /**
     * The location is read only when parameters are requested, so it must be non-null by then.
     */
    public LocationColorRequest(String url, LocationResponseHandler listener, com.android.volley.Response.ErrorListener errorListener,
                                Context context, Location location,
                                String headerColor) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
        this.location = location;
        this.headerColor = headerColor;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        Location loc = this.location;
        // A null location throws NullPointerException here, when the request's parameters are
        // built.
        params.put("loc_uid", loc.uid);
        // The header color is passed through exactly as it was given to the constructor.
        params.put("header_color", headerColor);

        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
