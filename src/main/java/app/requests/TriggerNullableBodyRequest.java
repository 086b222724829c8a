/*
 * Posts an optional JSON string and expects a JSON array back, authorizing through the trigger
 * manager's application context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.TriggerManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.callback.DeviceResponseHandler;
import com.android.volley.toolbox.JsonArrayRequest;
import util.HeaderUtils;

public final class TriggerNullableBodyRequest extends JsonArrayRequest {
    public final String body;
    public final TriggerManager manager;

    public TriggerNullableBodyRequest(
            TriggerManager triggerManager,
            String url,
            DeviceResponseHandler listener,
            TriggerLocalListErrorListener errorListener,
            String body) {
        // The null JSON argument is superseded by the overridden getBody.
        super(Method.POST, url, null, listener, errorListener);
        this.manager = triggerManager;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        byte[] bytes;
        // A null body yields null bytes, which Volley treats as sending no body. Otherwise the
        // string is encoded as UTF-8, so "[]" gives 2 bytes.
        if (this.body == null) {
            bytes = null;
        } else {
            bytes = this.body.getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    @Override
    public String getBodyContentType() {
        // The content type is declared even when no body is sent.
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils puts the Authorization header, built on a Basic prefix, into a map made
        // fresh for each call.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
