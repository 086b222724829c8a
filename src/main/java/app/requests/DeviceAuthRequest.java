/*
 * Issues a GET with no form fields, authenticated by a Basic Authorization header built from the
 * device manager's application context. Any Response.Listener and ErrorListener can be passed in.
 */
package app.requests;

import com.android.volley.Response;

import account.PairResponseListener;
import api.StringRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class DeviceAuthRequest extends StringRequest {
    public final DeviceManager deviceManager;

    public DeviceAuthRequest(DeviceManager deviceManager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        this.deviceManager = deviceManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // A new map is built on each call, so no header state is shared between calls.
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.deviceManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
