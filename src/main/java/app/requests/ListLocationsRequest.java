/*
 * Authenticated GET for the location list. Volley's JsonObjectRequest hands the parsed JSONObject
 * reply to the response listener, and the headers use the location manager's appContext.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public final class ListLocationsRequest extends JsonObjectRequest {

    public final LocationManager locationManager;

    public ListLocationsRequest (LocationManager manager, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        // A null JSON body means the GET carries no request body.
        super(Method.GET, url, null, responseListener, errorListener);
        this.locationManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Each call starts a new map that holds just the Authorization entry that HeaderUtils
        // fills.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(locationManager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
