/*
 * POST request that sends a location as the form fields "lat", "long" and "accuracy" and adds an
 * Authorization header through HeaderUtils.
 */
package app.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callbacks.ResponseHandler;
import util.HeaderUtils;

public final class LocationUpdateRequest extends StringRequest {

    public final double latitude, longitude, accuracy;
    public final Context context;

    public LocationUpdateRequest(String query, ResponseHandler callback, UserPositionErrorListener listener, Context context,
                                 double latitude, double longitude, double accuracy) {
        super(com.android.volley.Request.Method.POST, query, callback, listener);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    @Override
    public final Map<String, String> getHeaders() {

        final Map<String, String> headers = new HashMap<String, String>();
        // The builder starts with "Basic " and is handed to HeaderUtils.putAuthorization, which
        // fills the map under "Authorization"; the builder is not used again here.
        final StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.context, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {

        final Map<String, String> params = new HashMap<String, String>();
        // Example: a latitude of 40.5 is sent as "40.5", while a very small value such as 0.00001
        // is sent in exponent form as "1.0E-5".
        params.put("lat", Double.toString(latitude));
        params.put("long", Double.toString(longitude));
        params.put("accuracy", Double.toString(accuracy));
        return params;
    }
}
