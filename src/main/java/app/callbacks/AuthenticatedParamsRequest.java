/*
 * Sends an authenticated POST. The headers hold only what HeaderUtils adds for the "Authorization"
 * header name. The form parameters are the location uid plus every ContentValues entry, each
 * turned to text.
 */
package app.callbacks;

import com.android.volley.Request;
import android.content.ContentValues;
import android.content.Context;

import api.StringRequest;

import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticatedParamsRequest extends StringRequest {

    public final Context context;
    public final String uid;
    public final ContentValues values;

    public AuthenticatedParamsRequest(String url, LocationResponseHandler successCallback, LocationUpdateRequest errorCallback, Context context, String uid, ContentValues values) {
        super(Request.Method.POST, url, successCallback, errorCallback);
        this.context = context;
        this.uid = uid;
        this.values = values;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Starts empty, so the request carries only the headers HeaderUtils.addAuthorizationHeader
        // puts here, seeded with the "Basic " prefix.
        Map<String, String> headers = new HashMap<>();
        StringBuilder authToken = new StringBuilder("Basic ");
        HeaderUtils.addAuthorizationHeader(context, authToken, headers, "Authorization");
        return headers;
    }

    @Override
    public Map<String, String> getParams()
    {
        // loc_uid goes in first, so a values key named loc_uid replaces it. Each value goes
        // through String.valueOf, so 50 becomes "50" and a null value becomes the text "null".
        Map<String, String>  params = new HashMap<>();
        params.put("loc_uid", uid);

        for (String key : values.keySet()) {
            params.put(key, String.valueOf(values.get(key)));
        }

        return params;
    }



}
