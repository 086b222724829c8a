/*
 * Sends a Volley JSON request as POST and supplies its headers through HeaderUtils. The stored
 * context is kept only for that header call.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.Context;

import util.HeaderUtils;
import app.callbacks.DeviceInfoCallback;
import app.device.ActionResponseListener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthenticatedRequest extends JsonObjectRequest {
    public final Context context;

    public AuthenticatedRequest(String url, JSONObject jsonRequest, final ActionResponseListener listener, final DeviceInfoCallback errorListener, Context context)
    {
        // The 1 is Volley's Request.Method.POST. listener gets the parsed JSON response and
        // errorListener gets the failure.
        super(1, url, jsonRequest, listener, errorListener);
        this.context = context;
    }

    /**
     * Each call builds a fresh map seeded only by addAuthorizationHeader, which gets a builder
     * starting with "Basic ". No defaults from super.getHeaders are merged in.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.addAuthorizationHeader(this.context, sb, headers, "Authorization");
        return headers;
    }
}
