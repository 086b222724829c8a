/*
 * Sends a bodiless GET request for a JSON object through Volley, adding a Basic Authorization
 * header that is built the same way as for the bitmap upload.
 */
package app.location;

import android.content.Context;

import app.callbacks.ResponseCallbackHandler;
import util.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public final class AuthJsonRequest extends JsonObjectRequest {

    public final Context context;

    public AuthJsonRequest(String url, ResponseCallbackHandler listener, ResponseCallback errorListener, Context context) {
        // The null body makes this a plain GET; the parsed reply goes to listener and failures go
        // to errorListener.
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(context, sb, headers, "Authorization");
        return headers;
    }
}
