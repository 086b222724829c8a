/*
 * Sends a Volley JSON POST whose headers are filled through HeaderUtils, with success going to an
 * ActionUidResponseListener and failures to the DeleteUsersRequest passed in.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ActionPostRequest extends JsonObjectRequest {
    public final Context context;
    public ActionPostRequest(Context context, DeleteUsersRequest request, ActionUidResponseListener responseListener, String url, JSONObject jsonQuery) {
        // Method code 1 is Volley's POST, and the DeleteUsersRequest object is passed in the
        // error-listener slot.
        super(1, url, jsonQuery, responseListener, request);
        this.context = context;
    }
    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        // The header map is filled only here, from a builder already holding the "Basic " prefix
        // and the header name "Authorization".
        HeaderUtils.putAuthorization(context, builder, headers, "Authorization");

        return headers;
    }
}
