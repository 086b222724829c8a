/*
 * Posts a JSON object to the given URL and routes the reply to a config response handler, with
 * errors going to the trigger-create listener.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.TriggerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.callback.ConfigResponseHandler;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class TriggerCreateJsonRequest extends JsonObjectRequest {
    public final TriggerManager manager;

    public TriggerCreateJsonRequest(
            TriggerManager triggerManager,
            String url,
            JSONObject jsonObject,
            ConfigResponseHandler configResponseHandler,
            TriggerCreateErrorListener errorListener) {
        // Volley serializes the JSON object into the body.
        super(Method.POST, url, jsonObject, configResponseHandler, errorListener);
        this.manager = triggerManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Authorization comes from the trigger manager's application context, written by
        // HeaderUtils onto a Basic prefix.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
