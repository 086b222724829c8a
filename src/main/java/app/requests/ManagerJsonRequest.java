/*
 * Sends a POST to the given URL, authorized through the application context held in an
 * AppContextSingleton, with any ApiRequest serving as the error listener.
 */
package app.requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;
import api.StringRequest;
import util.HeaderUtils;

public final class ManagerJsonRequest extends StringRequest {
    public final AppContextSingleton manager;

    public ManagerJsonRequest(AppContextSingleton appContextSingleton, String url, Response.Listener listener, ApiRequest errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.manager = appContextSingleton;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils adds the Authorization header after a Basic prefix.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
