package app.location;

import android.content.Context;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

/**
 * POST of location/update with the location uid and its time zone as form parameters, with Basic
 * authorization.
 */
public final class TimezoneRequest extends StringRequest {
    public final Context context;
    public final Location location;

    public TimezoneRequest(String url, LocationCacheCallback listener, Response.ErrorListener errorListener, Context context, Location location) {
        super(1, url, listener, errorListener);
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

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("loc_uid", location.uid);
        params.put("timezone", location.timezone);
        return params;
    }
}
