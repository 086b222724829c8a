package app.device;

import android.content.Context;

import network.AuthenticatedRequest;

import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST device-action request, with the Authorization header filled from stored credentials.
 */
public final class AuthorizedActionRequest extends AuthenticatedRequest {

    private final Context context;

    public AuthorizedActionRequest(String url, JSONObject jsonObject, ActionResponseListener3 listener, ActionErrorHandler errorHandler, Context context) {
        // Method 1 is POST in Volley's numbering.
        super(1, url, jsonObject, listener, errorHandler);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();

        // The "Basic " prefix must come before the credentials that appendHeader adds.
        StringBuilder headerBuilder = new StringBuilder("Basic ");

        HeaderUtils.appendHeader(context, headerBuilder, headers, "Authorization");

        return headers;
    }

}
