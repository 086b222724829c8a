/*
 * Posts a prepared JSON string and expects a JSON array back, authorizing through the trigger
 * manager's application context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.TriggerManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.callback.CardResponseHandler;
import com.android.volley.toolbox.JsonArrayRequest;
import util.HeaderUtils;

public final class TriggerJsonBodyRequest extends JsonArrayRequest {
    public final String body;
    public final TriggerManager manager;

    public TriggerJsonBodyRequest(
            TriggerManager triggerManager,
            String url,
            CardResponseHandler listener,
            TriggerListErrorListener errorListener,
            String body) {
        // The null JSON argument does not matter, because getBody is overridden to send body
        // instead.
        super(Method.POST, url, null, listener, errorListener);
        this.manager = triggerManager;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        // body must be non-null here. It is encoded as UTF-8, so a string of 10 ASCII characters
        // gives 10 bytes.
        return this.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        // Declares the JSON body as UTF-8, matching how getBody encodes it.
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        // The header map is rebuilt on each call, with HeaderUtils filling Authorization from a
        // Basic prefix.
        return hashMap;
    }
}
