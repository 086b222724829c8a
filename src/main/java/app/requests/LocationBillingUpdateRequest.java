/*
 * Sends a billing update for a location as a JSON POST. It is authenticated with headers built
 * from the location manager's appContext.
 */
package app.requests;

import com.android.volley.Response;

import app.callback.LinkResponseHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST carrying the given JSON. Errors go to a LocationBillingUpdateErrorListener, which stores the
 * parsed error for a waiting thread.
 */
public final class LocationBillingUpdateRequest extends JsonObjectRequest {

    public final LocationManager locationManager;

    /**
     * The error listener is typed as a plain Response.ErrorListener, so any listener is accepted
     * here, not only the billing one.
     */
    public LocationBillingUpdateRequest (LocationManager manager, String url, JSONObject json, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, json, responseListener, errorListener);
        this.locationManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The map is rebuilt on each call, and "Basic " is passed for HeaderUtils to complete
        // under the Authorization key.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(locationManager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
