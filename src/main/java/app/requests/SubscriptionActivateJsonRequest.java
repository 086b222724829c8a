/*
 * POSTs a JSON body whose parsed JSONObject reply goes to PairResponseListener. That listener
 * therefore needs responseType 4, 6, 7 or 10 so its cast succeeds.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.SubscriptionManager;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;
import org.json.JSONObject;

/**
 * POSTs a JSON body; PairResponseListener and SubscriptionActivateErrorListener both write to the same
 * shared slot, so exactly one result reaches the waiter.
 */
public final class SubscriptionActivateJsonRequest extends JsonObjectRequest {

    public final SubscriptionManager subscriptionManager;

    public SubscriptionActivateJsonRequest(SubscriptionManager manager, String url, JSONObject body, PairResponseListener listener, SubscriptionActivateErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
        this.subscriptionManager = manager;
    }

    /**
     * Each call builds a new map, filled only by HeaderUtils.appendHeader using the subscription
     * manager's context and the "Basic " prefix.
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
