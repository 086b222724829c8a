/*
 * Volley string GET request (method 0) with an Authorization header. A builder seeded with "Basic
 * " goes to HeaderUtils.putAuthorization along with a fresh map, and that map, holding only what
 * the call adds, is the full header set.
 */
package app.firmware;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class FirmwareListJsonRequest extends StringRequest {
    public final Context context;

    public FirmwareListJsonRequest(String url, com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener errorListener, Context context) {
        super(0, url, responseListener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.context, sb, headers, "Authorization");
        return headers;
    }
}
