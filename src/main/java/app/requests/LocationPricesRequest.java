/*
 * Volley GET for a location's price list that adds only a Basic Authorization header, built from
 * the LocationManager's application context. The caller passes the URL with its query already
 * built.
 */
package app.requests;

import com.android.volley.Response;
import com.sylemex.sentiolibrary.managers.LocationManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

/**
 * GET of the product prices offered for a location (location/products/prices?loc_uid=...); the
 * text answer goes to the listener.
 */
public final class LocationPricesRequest extends StringRequest {
    public final LocationManager manager;

    public LocationPricesRequest(LocationManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The header map is built anew on each call from the credentials current at that moment.
        HeaderUtils.putAuthHeader(manager.appContext, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
