/*
 * Posts a single device uid with caller-supplied response and error listeners, and authorizes the
 * call from the device manager's application context.
 */
package app.requests;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.CardResponseHandler;
import util.HeaderUtils;

public final class DeviceUidPostRequest extends StringRequest {
    public final DeviceManager manager;
    public final String uid;

    public DeviceUidPostRequest(
            DeviceManager deviceManager,
            String url,
            Response.Listener listener,
            Response.ErrorListener errorListener,
            String uid) {
        super(Method.POST, url, listener, errorListener);
        this.manager = deviceManager;
        this.uid = uid;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Each call builds a new map, and HeaderUtils writes the Authorization value after a Basic
        // prefix.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // uid is the only parameter, and a null uid is kept in the map as a null value.
        hashMap.put("uid", this.uid);
        return hashMap;
    }
}
