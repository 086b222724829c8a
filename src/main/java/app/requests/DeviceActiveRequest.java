/*
 * Posts a device uid with an on/off flag and authorizes through the device manager's application
 * context. Both values are fixed at construction, so every send carries the same parameters.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;

public final class DeviceActiveRequest extends StringRequest {
    public final boolean active;
    public final DeviceManager manager;
    public final String uid;

    public DeviceActiveRequest(
            DeviceManager deviceManager,
            String url,
            ResponseHandler listener,
            BrainModeAddDeviceErrorListener errorListener,
            String uid,
            boolean active) {
        super(Method.POST, url, listener, errorListener);
        this.manager = deviceManager;
        this.uid = uid;
        this.active = active;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils writes the Authorization entry, seeded with a Basic prefix, into a map made
        // new for each call.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", this.uid);
        // The flag travels as text: true becomes "1" and false becomes "0".
        hashMap.put("active", this.active ? "1" : "0");
        return hashMap;
    }
}
