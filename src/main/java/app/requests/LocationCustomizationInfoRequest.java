/*
 * Authenticated GET with no body whose parsed JSONObject reply goes to a ManagerResponseHandler.
 * The location manager's appContext is used only to build the Authorization header.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.LocationManager;

import com.android.volley.toolbox.JsonObjectRequest;
import app.callback.ManagerResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class LocationCustomizationInfoRequest extends JsonObjectRequest {

    public final LocationManager locationManager;

    public LocationCustomizationInfoRequest(LocationManager manager, String url, ManagerResponseHandler listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.locationManager = manager;
    }

    /**
     * Each call returns a new map containing only what HeaderUtils.appendHeader adds from the
     * "Basic " builder.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        LocationManager locationManager = this.locationManager;
        HeaderUtils.appendHeader(locationManager.appContext, sb, headers, "Authorization");
        return headers;
    }
}
