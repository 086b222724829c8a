/*
 * Issues a GET to the given URL with a response handler and the subscription-list error listener,
 * authorizing from the subscription manager's context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.SubscriptionManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;

public final class SubscriptionGetRequest extends StringRequest {
    public final SubscriptionManager manager;

    public SubscriptionGetRequest(
            SubscriptionManager subscriptionManager,
            String url,
            ResponseHandler listener,
            SubscriptionListErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.manager = subscriptionManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils writes the Authorization header after a Basic prefix, and this manager's
        // context field is named context.
        HeaderUtils.putAuthHeader(this.manager.context, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
