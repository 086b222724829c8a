/*
 * Sends a POST whose body is a caller-supplied JSON string and whose headers carry a Basic
 * Authorization entry, and expects a JSON array back. The Context for that header comes from the
 * ContextPair given to the constructor. Responses and errors go to the listener and callback
 * passed to the superclass.
 */
package app.triggers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.callbacks.DeviceInfoListener;
import util.HeaderUtils;
import app.location.VolleyCallback;
import com.android.volley.toolbox.JsonArrayRequest;

public final class JsonAuthRequest extends JsonArrayRequest {
    public final String body;
    public final ContextPair dependencies;

    public JsonAuthRequest(final ContextPair contextPair, String url, DeviceInfoListener listener, VolleyCallback callback, String body) {
        // The JSON payload handed to the superclass is null, so the request body comes only from
        // getBody below.
        super(Method.POST, url, null, listener, callback);
        this.dependencies = contextPair;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        // A null body string yields a null byte array, so no request body is written.
        if (this.body == null) {
            return null;
        }
        return this.body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() {
        final HashMap<String, String> headerMap = new HashMap<>();
        final StringBuilder auth = new StringBuilder("Basic ");
        // HeaderUtils fills the map's Authorization entry from the context, starting from a
        // builder that already holds the "Basic " prefix.
        HeaderUtils.putAuthorization(this.dependencies.context, auth, headerMap, "Authorization");
        return headerMap;
    }
}
