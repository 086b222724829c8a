/*
 * Performs an authenticated GET with no form fields; the reply goes to the given listener and
 * failures go to a BrainInfoErrorListener. The Authorization header is rebuilt from the device
 * manager's application context on each getHeaders call.
 */
package app.requests;

import com.android.volley.Response;

import api.StringRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoRequest extends StringRequest {
    public final DeviceManager deviceManager;

    public DeviceInfoRequest(DeviceManager deviceManager, String url, Response.Listener listener, BrainInfoErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        this.deviceManager = deviceManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.deviceManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
