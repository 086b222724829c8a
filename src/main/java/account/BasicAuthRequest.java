/*
 * A Volley GET request with no body that expects a JSON object. Its success and error callbacks go
 * to the user-logs listeners, and its headers come from HeaderUtils using the resolver's context.
 */
package account;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;

import util.HeaderUtils;

public final class BasicAuthRequest extends JsonObjectRequest {
    // HTTP Basic authentication
    public final AddressResolver resolver;

    public BasicAuthRequest(AddressResolver resolver, String url, UserLogsResponseListener success, UserLogsErrorListener error) {
        super(Request.Method.GET, url, null, success, error);
        this.resolver = resolver;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on each call. It holds only what HeaderUtils puts in it for the
        // "Authorization" key, and the builder it is given starts as "Basic ".
        final HashMap<String, String> headers = new HashMap<>();
        StringBuilder authHeader = new StringBuilder("Basic ");
        HeaderUtils.putAuthHeader(resolver.context, authHeader, headers, "Authorization");
        return headers;
    }
}
