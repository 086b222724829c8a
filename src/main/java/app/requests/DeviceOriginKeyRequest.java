/*
 * Fetches a JSON object with a GET that carries no body, and authorizes through the device
 * manager's application context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import account.PairResponseListener;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class DeviceOriginKeyRequest extends JsonObjectRequest {
    public final DeviceManager manager;

    public DeviceOriginKeyRequest(DeviceManager deviceManager, String url, PairResponseListener listener, DeviceOriginKeyInfoErrorListener errorListener) {
        // Passing null as the JSON argument makes Volley send no request body.
        super(Method.GET, url, null, listener, errorListener);
        this.manager = deviceManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils fills the Authorization entry, starting from a Basic prefix, in a map built
        // for each call.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
