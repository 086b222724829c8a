/*
 * Sends an authenticated GET through Volley's JsonArrayRequest, so the card response handler
 * receives the reply as a JSON array. The null argument means no request body, and errors go to a
 * DeviceHistoryErrorListener.
 */
package app.requests;

import app.callback.CardResponseHandler;
import com.android.volley.toolbox.JsonArrayRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class DeviceAuthStringRequest extends JsonArrayRequest {
    public final DeviceManager deviceManager;

    public DeviceAuthStringRequest(DeviceManager deviceManager, String url, CardResponseHandler handler, DeviceHistoryErrorListener errorListener) {
        super(Request.Method.GET, url, null, handler, errorListener);
        this.deviceManager = deviceManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The header value begins with "Basic "; the rest comes from HeaderUtils using the device
        // manager's context.
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.deviceManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
