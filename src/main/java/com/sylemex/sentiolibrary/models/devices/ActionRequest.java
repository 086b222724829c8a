/*
 * Volley JSON request that sends an action body to the backend and adds an Authorization header,
 * which HeaderUtils builds from the stored context. GowayLock.actionViaApi creates it with an
 * ActionResponseListener for success and a ResponseCallback for errors.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.Context;

import util.HeaderUtils;

import app.location.ResponseCallback;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ActionRequest extends JsonObjectRequest {

    public final Context context;

    public ActionRequest(String url, JSONObject requestObject, ActionResponseListener listener, ResponseCallback errorListener, Context context) {

        // Method code 1 is Volley's POST, so the JSON object goes out as the request body.
        super(1,
                url,
                requestObject,
                listener,
                errorListener);

        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {

        HashMap<String, String> params = new HashMap<>();
        StringBuilder basicBuilder = new StringBuilder("Basic ");

        HeaderUtils.putAuthorization(context, basicBuilder, params, "Authorization");

        return params;
    }
}
