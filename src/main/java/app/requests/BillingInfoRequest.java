package app.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.sentiolibrary.managers.LocationManager;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;

/**
 * GET of a location's billing details (location/billing/info); the JSON object goes to the
 * listener. Only the Basic Authorization header is added.
 */
public final class BillingInfoRequest extends JsonObjectRequest {
    public final LocationManager manager;

    public BillingInfoRequest(LocationManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // No request body (null JSON). The listener receives the parsed JSON object.
        super(Method.GET, url, null, listener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map on each send. Its value starts "Basic "; HeaderUtils completes it from
        // manager.appContext.
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(manager.appContext, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
