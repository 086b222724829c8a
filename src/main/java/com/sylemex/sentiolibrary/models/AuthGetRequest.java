/*
 * Volley JSON GET (method code 0) with no body, whose headers map is filled by
 * HeaderUtils.putAuthorization from a builder prefixed with "Basic " under the name
 * "Authorization". Responses and errors go to the listeners passed in.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class AuthGetRequest extends JsonObjectRequest {
    public final Context context;
    public AuthGetRequest(Context context, Response.ErrorListener listener, Response.Listener responseListener, String url) {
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
