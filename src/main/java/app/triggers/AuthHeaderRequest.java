package app.triggers;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;
import listeners.LocationUsersListener;
import com.android.volley.toolbox.JsonArrayRequest;
import util.HeaderUtils;

/**
 * A request that sends the stored credentials in the Authorization header, using the Basic scheme.
 */
public final class AuthHeaderRequest extends JsonArrayRequest
{
    public final RequestContext requestContext;

    /**
     * Constructor.
     *
     * @param requestContext The request context
     * @param url The URL to request
     * @param listener The error listener
     * @param apiListener The api request handler
     */
    public AuthHeaderRequest(RequestContext requestContext, String url, LocationUsersListener listener, ApiRequest apiListener)
    {
        // Method 0 with a null body; the method numbering is defined by JsonArrayRequest.
        super(
                0,
                url,
                null,
                listener,
                apiListener
        );

        this.requestContext = requestContext;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, so headers reflect the credentials at send time.
        HashMap<String, String> headers = new HashMap<>();

        // The builder starts with the scheme prefix, and HeaderUtils is given it to finish the
        // header value.
        StringBuilder header = new StringBuilder("Basic ");

        HeaderUtils.putHeader(requestContext.appContext, header, headers, "Authorization");

        return headers;
    }
}
