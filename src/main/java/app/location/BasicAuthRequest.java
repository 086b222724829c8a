/*
 * Volley GET request for a JSON object; the only header it adds is a Basic Authorization header
 * built with the context.
 */
package app.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;

public final class BasicAuthRequest extends JsonObjectRequest {
    public final Context context;

    public BasicAuthRequest(String url,
                            ManagerCallback listener,
                            LocationLogErrorListener errorListener,
                            Context context) {
        super(Method.GET, url, null, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putBasicAuth(context, builder, headers, "Authorization");
        return headers;
    }
}
