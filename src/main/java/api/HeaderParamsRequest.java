/*
 * StringRequest that adds authentication and timestamp headers and form parameters taken from a
 * second ApiRequest. The request passed to the superclass and the one kept in request (the last
 * constructor argument) are separate objects. Headers and parameters come only from the kept one.
 */
package api;

import android.content.Context;

import util.HeaderUtils;

import app.data.ApiRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderParamsRequest extends StringRequest {
    public final ApiRequest request;
    public final RequestQueue queue;

    public HeaderParamsRequest(RequestQueue queue, Context context, ApiRequest request, SuccessCallback callback, ErrorCallback callback2, ApiRequest a) {
        super(context, request, callback, callback2);
        this.queue = queue;
        this.request = a;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder base64Auth = new StringBuilder("Basic ");
        // HeaderUtils fills the Authorization entry using the queue's context and a builder that
        // starts with "Basic ".
        HeaderUtils.putAuthHeader(queue.context, base64Auth, headers, "Authorization");
        headers.put("Datetime", this.request.timestamp);
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        JSONObject parameters = this.request.params;
        // Null params returns null, so no body parameters are sent. Otherwise each value is read
        // with getString, and a key that getString rejects is left out.
        if (parameters == null) {
            return null;
        }
        Map<String, String> paramMap = new HashMap<>();
        Iterator<String> keys = parameters.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                paramMap.put(key, parameters.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paramMap;
    }
}
