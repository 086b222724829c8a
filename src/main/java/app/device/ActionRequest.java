/*
 * Volley JSON request that posts a device action and sends the outcome to the given success and
 * error listeners, with an Authorization header added on every request.
 */
package app.device;

import android.content.Context;

import util.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request for actions over devices
 *
 */
public final class ActionRequest extends JsonObjectRequest {

    private final Context context;

    public ActionRequest(String url, JSONObject jsonObject, SwitchActionResponseListener responseHandler, ActionErrorListener errorHandler, Context context) {
        // Method 1 is Volley's POST.
        super(1, url, jsonObject, responseHandler, errorHandler);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on each call; HeaderUtils gets the builder already holding the Basic
        // prefix, the map and the header name to fill in.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.addAuthorizationHeader(context, sb, headers, "Authorization");
        return headers;
    }
}
