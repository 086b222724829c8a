/*
 * Sends an authenticated Volley POST (method 1) carrying params as the JSON body; the reply goes
 * to RegisterActionListener, which listens for the returned action_uid broadcast, and errors go to
 * ModeErrorHandler, which may retry the mode over BLE.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.HeaderUtils;

public final class BasicAuthJsonRequest extends JsonObjectRequest {
    public final Context context;

    public BasicAuthJsonRequest(final Context context,
                                final ModeErrorHandler errorListener,
                                final RegisterActionListener listener,
                                final String url,
                                final JSONObject params) {
        super(1, url, params, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers are rebuilt on every call with the same Basic Authorization scheme as the other
        // request classes here.
        final HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(this.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
