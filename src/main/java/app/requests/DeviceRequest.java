/*
 * Form-style POST that sends a device uid, with an Authorization header built from the device
 * manager's application context. Success and failure go to the listeners the caller supplies.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import api.StringRequest;
import app.callback.CardResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class DeviceRequest extends StringRequest {

    public final DeviceManager deviceManager;

    public final String uid;

    public DeviceRequest(DeviceManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener, String uid) {
        super(Method.POST, url, listener, errorListener);
        this.deviceManager = manager;
        this.uid = uid;
    }

    /**
     * Each call returns a new map holding only the entries HeaderUtils.appendHeader adds from the
     * "Basic "-prefixed builder.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        DeviceManager deviceManager = this.deviceManager;
        HeaderUtils.appendHeader(deviceManager.appContext, sb, headers, "Authorization");
        return headers;
    }

    /**
     * The parameters consist of the uid alone; uid "d1" gives {uid=d1}.
     */
    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.uid);
        return params;
    }
}
