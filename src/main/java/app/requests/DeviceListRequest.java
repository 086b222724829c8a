/*
 * Authenticated GET whose response text goes to the given listener. getHeaders asks HeaderUtils to
 * fill the Authorization entry, using the device manager's appContext and a "Basic " prefix.
 */
package app.requests;

import com.android.volley.Response;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class DeviceListRequest extends StringRequest {

    public final DeviceManager deviceManager;

    public DeviceListRequest(DeviceManager manager, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, responseListener, errorListener);
        this.deviceManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The map is built anew on every call rather than cached on the request.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(deviceManager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
