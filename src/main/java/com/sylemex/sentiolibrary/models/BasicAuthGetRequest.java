/*
 * Sends an authenticated Volley GET (method 0, no body) and hands the JSON reply to a
 * BluetoothInfoListener and failures to a BleKeyRequest.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.toolbox.JsonObjectRequest;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;

public final class BasicAuthGetRequest extends JsonObjectRequest {
    public final Context context;

    public BasicAuthGetRequest(final Context context, final BleKeyRequest errorListener,
                               final BluetoothInfoListener listener, final String url) {
        super(0, url, null, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Built fresh on every call; HeaderUtils receives the context, a builder already holding
        // the Basic prefix, this map and the header name to fill.
        final HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(this.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
