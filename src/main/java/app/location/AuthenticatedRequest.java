/*
 * Sends a DELETE string request to the given URL. Each time the request asks for headers, it adds
 * an Authorization header that HeaderUtils builds from the stored context and a "Basic " prefix.
 */
package app.location;

import android.content.Context;

import api.ApiRequest;
import api.StringRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticatedRequest extends StringRequest {

    public final Context context;

    public AuthenticatedRequest(String url, LocationCacheCallback2 listener, ApiRequest errorListener, Context context) {
        super(Method.DELETE, url, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on every call, so no header map is shared between calls.
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
