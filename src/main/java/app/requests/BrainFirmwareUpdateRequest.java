/*
 * Posts a device uid as the only form field to the given URL, with an Authorization header whose
 * value starts with "Basic ". Replies go to the device response handler and failures go to the
 * given error listener.
 */
package app.requests;

import com.android.volley.Response;

import api.StringRequest;
import app.callback.DeviceResponseHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class BrainFirmwareUpdateRequest extends StringRequest {

    public final String uid;

    public final DeviceManager manager;

    public BrainFirmwareUpdateRequest (DeviceManager manager, String url, DeviceResponseHandler responseListener, Response.ErrorListener errorListener, String uid) {
        super(Method.POST, url, responseListener, errorListener);
        this.manager = manager;
        this.uid = uid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The builder already holds the "Basic " scheme. It goes to HeaderUtils.putAuthHeader with
        // the manager's application context and the key "Authorization". The returned map holds
        // only what that helper put in it.
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(manager.appContext, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }
}
