/*
 * POSTs a JSON body and hands the parsed JSONObject reply to the given listener, with failures
 * routed to SubscriptionUpdateErrorListener. Within this class the manager supplies only its
 * context for the Authorization header.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SubscriptionPostRequest extends JsonObjectRequest {

    public final SubscriptionManager subscriptionManager;

    public SubscriptionPostRequest(SubscriptionManager manager, String url, JSONObject body, Response.Listener listener, SubscriptionUpdateErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
        this.subscriptionManager = manager;
    }

    /**
     * Each call returns a fresh map holding only what HeaderUtils.appendHeader adds from the
     * "Basic " builder.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        SubscriptionManager subscriptionManager = this.subscriptionManager;
        HeaderUtils.appendHeader(subscriptionManager.context, sb, headers, "Authorization");
        return headers;
    }
}
