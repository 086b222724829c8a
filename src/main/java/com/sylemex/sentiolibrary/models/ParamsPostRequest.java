/*
 * Authenticated form-style request: the stored JSONObject is flattened into a string map for
 * getParams, Basic Authorization headers are added on every call, and the reply string goes to
 * ParseResponseListener while errors go to ErrorCallbackRequest.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import api.StringRequest;
import util.HeaderUtils;

public final class ParamsPostRequest extends StringRequest {
    public final Context context;
    public final JSONObject params;

    public ParamsPostRequest(
            final Context context,
            final ErrorCallbackRequest errorListener,
            final ParseResponseListener listener,
            final String url,
            final JSONObject params) {
        super(1, url, listener, errorListener);
        this.context = context;
        this.params = params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(this.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // Each top-level key becomes one form field and each value goes through optString, so
        // numbers and booleans become text and nested objects or arrays become their JSON text;
        // for example {"a":1,"b":true} gives a=1 and b=true.
        final HashMap<String, String> params = new HashMap<>();
        final JSONObject jsonObject = this.params;
        final Iterator<String> iterator = jsonObject.keys();
        //noinspection WhileLoopReplaceableByForEach
        while (iterator.hasNext()) {
            final String key = iterator.next();
            params.put(key, jsonObject.optString(key));
        }
        return params;
    }
}
