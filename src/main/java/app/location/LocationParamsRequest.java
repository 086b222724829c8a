/*
 * POSTs a location's uid and accuracy as form parameters through StringRequest, with a Basic
 * Authorization header, and hands the reply to the given handler.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;

import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationParamsRequest extends StringRequest {

    public final Context context;
    public final Location location;

    public LocationParamsRequest(String url, LocationResponseHandler responseHandler, com.android.volley.Response.ErrorListener errorListener, Context context, Location location) {
        super(Method.POST, url, responseHandler, errorListener);
        this.context = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(context, sb, headers, "Authorization");
        return headers;
    }

    /**
     * Volley reads these parameters when it builds the POST body, so they reflect the location's
     * values at send time, not at construction.
     */
    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        Location location = this.location;
        params.put("loc_uid", location.uid);
        // String.valueOf turns the accuracy into its decimal text before it is stored under
        // "accuracy".
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        return params;
    }
}
