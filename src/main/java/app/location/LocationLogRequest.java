/*
 * Volley GET of one location log page; JSON answers go to LocationLogResponseListener, failures to
 * LocationLogErrorListener.
 */
package app.location;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;

/**
 * GET of location/log (one page of a location's log) with Basic authorization.
 */
public final class LocationLogRequest extends JsonObjectRequest {
    public final Context context;

    public LocationLogRequest(String url, LocationLogResponseListener listener, LocationLogErrorListener errorListener, Context context) {
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Built anew on each call, with the prefix builder and header name handed to HeaderUtils,
        // so the map holds only what that call puts in.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(context, sb, headers, "Authorization");
        return headers;
    }
}
