/*
 * Posts a device uid as the only form field, with a Basic Authorization header from the device
 * manager's application context. Replies reach the config response handler. Errors go to a
 * DeviceCheckErrorListener, which stores the parsed error and network response in its shared
 * array's first slot and notifies the waiting thread.
 */
package app.requests;

import api.StringRequest;
import app.callback.ConfigResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class ConsumptionUpdateRequest extends StringRequest {
    public final String uid;
    public final DeviceManager deviceManager;

    public ConsumptionUpdateRequest(DeviceManager deviceManager, String url, ConfigResponseHandler handler, DeviceCheckErrorListener errorListener, String uid) {
        super(Request.Method.POST, url, handler, errorListener);
        this.deviceManager = deviceManager;
        this.uid = uid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.deviceManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", this.uid);
        return hashMap;
    }
}
