/*
 * JSON POST request for invitation validation. Its headers carry Basic authorization built from
 * the manager's application context, and the listener and handler passed in fill the caller's
 * shared result slot.
 */
package com.sylemex.sentiolibrary.managers;

import util.HeaderUtils;

import com.android.volley.toolbox.JsonObjectRequest;

import app.callback.CardResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ValidateRequest extends JsonObjectRequest {

    @Override
    public Map<String, String> getHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        final StringBuilder authentication = new StringBuilder("Basic ");
        HeaderUtils.addBasicAuth(manager.appContext, authentication, headers, "Authorization");
        return headers;
    }

    /**
     * Read when the headers are built, so it has to be set before the queue asks for them.
     */
    public final InvitationManager manager;

    public ValidateRequest(final ValidateListener listener, final CardResponseHandler handler,
                    final InvitationManager manager, final String url, final JSONObject payload) {
        // Method 1 is POST in Volley, and the payload object is sent as the JSON body.
        super(1, url, payload, handler, listener);
        this.manager = manager;
    }
}
