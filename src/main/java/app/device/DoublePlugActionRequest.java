/*
 * Sends a double plug action as a Volley JSON POST (method 1, with the given JSON body) and
 * supplies its own request headers. The response and error listeners passed in receive the
 * outcome.
 */
package app.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class DoublePlugActionRequest extends JsonObjectRequest {

    private final Context context;

    public DoublePlugActionRequest(String string, JSONObject jObject, DoublePlugActionResponseListener listener, DoublePlugErrorListener eListener, Context context) {
        super(1, string, jObject, listener, eListener);
        this.context = context;
    }

    /**
     * Only the map built here is returned, and the parent's headers are not merged in.
     * HeaderUtils.addAuthorization fills it from the stored context, given a builder holding
     * "Basic " and the key Authorization.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder("Basic ");
        HeaderUtils.addAuthorization(this.context, stringBuilder, hashMap, "Authorization");
        return hashMap;
    }
}
