/*
 * Volley GET with no body whose replies go to a DeviceInfoListener and whose failures go to a
 * DeleteOnErrorListener. Its headers come from HeaderUtils under "Authorization", built from a
 * "Basic " prefix.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeviceErrorAuthRequest extends JsonObjectRequest {
    public final Context context;
    public DeviceErrorAuthRequest(Context context, DeleteOnErrorListener listener, DeviceInfoListener responseListener, String url) {
        super(0, url, null, responseListener, listener);
        this.context = context;
    }
    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthorization(context, builder, headers, "Authorization");

        return headers;
    }
}
