/*
 * A Volley JSON request that always uses method 1 (POST) and attaches an authorization header
 * built from a stored context. The two constructors differ only in the error callback type they
 * accept, an ActionErrorListener or an ActionErrorHandler; both pass a
 * SwitchActionResponseListener for the reply. Volley calls getHeaders when it sends the request,
 * and the header map is filled at that point rather than when the request is built.
 */
package app.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.JsonObjectRequest;
import org.json.JSONObject;
import util.HeaderUtils;

public final class AuthorizedActionRequest extends JsonObjectRequest {
    /**
     * Kept so that getHeaders, which Volley calls later, can pass it to HeaderUtils.
     */
    private final Context context;

    public AuthorizedActionRequest(final String url,
                            final JSONObject jsonRequest,
                            final SwitchActionResponseListener successListener,
                            final ActionErrorListener errorListener,
                            final Context context) {
        // Create new authorized request, method 1 = POST
        super(1, url, jsonRequest, successListener, errorListener);
        this.context = context;
    }

    /**
     * POST request whose reply goes to an SwitchActionResponseListener and whose error goes to an
     * ActionErrorHandler.
     */
    public AuthorizedActionRequest(final String url,
                            final JSONObject jsonRequest,
                            final SwitchActionResponseListener listener,
                            final ActionErrorHandler errorHandler,
                            final Context context) {
        super(1, url, jsonRequest, listener, errorHandler);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on each call, and no headers from the superclass are merged into it,
        // so the result holds only what HeaderUtils adds.
        HashMap<String,String> headers = new HashMap<>();
        // The builder starts with the "Basic " scheme prefix and is handed to HeaderUtils along
        // with the map and the "Authorization" header name.
        StringBuilder b = new StringBuilder("Basic ");
        HeaderUtils.addAuthorization(
                this.context,
                b,
                headers,
                "Authorization");

        return headers;
    }
}
