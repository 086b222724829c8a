/*
 * Sends an authenticated Volley POST (method 1) with params as the JSON body, routing the reply to
 * an ActionUidListener and errors to a NoStatusActionRequest.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.HeaderUtils;

public final class BasicAuthPostRequest extends JsonObjectRequest {
    public final Context context;

    public BasicAuthPostRequest(
            final Context context,
            final NoStatusActionRequest errorListener,
            final ActionUidListener listener,
            final String url,
            final JSONObject params) {
        super(1, url, params, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A fresh map per call, filled by HeaderUtils under the Authorization name from a builder
        // that starts with the Basic prefix.
        final HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(this.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
