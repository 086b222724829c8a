/*
 * A POST request that sends only an Authorization header built from the context; it defines no
 * form parameters.
 */
package account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callbacks.ResponseCallbackHandler;
import util.HeaderUtils;

public final class LogoutRequest extends StringRequest {
    public final Context context;

    public LogoutRequest(String url, ActionCallback listener, ResponseCallbackHandler errorListener, Context context) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // HeaderUtils fills the "Authorization" entry from the "Basic " prefix and the context, in
        // a new map each call.
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.addHeader(this.context, builder, headers, "Authorization");
        return headers;
    }
}
