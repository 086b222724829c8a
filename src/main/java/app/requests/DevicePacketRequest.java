/*
 * Volley POST whose form body carries the device's Bluetooth id and, optionally, its scan data. It
 * adds a Basic Authorization header built from the DeviceManager's application context and passes
 * the text reply to the listener.
 */
package app.requests;

import com.android.volley.Response;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

/**
 * POST asking the server whether a scanned device may be linked (device/validate): the device's
 * Bluetooth id and the data it broadcast in the scan.
 */
public final class DevicePacketRequest extends StringRequest {
    public final DeviceManager deviceManager;
    public final String bluetoothId;
    public final String data;

    public DevicePacketRequest(DeviceManager deviceManager, String url, Response.Listener listener, Response.ErrorListener errorListener, String bluetoothId, String data) {
        super(Method.POST, url, listener, errorListener);
        this.deviceManager = deviceManager;
        this.bluetoothId = bluetoothId;
        this.data = data;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The header value starts as "Basic ", and HeaderUtils completes it and stores it under
        // the "Authorization" key.
        HeaderUtils.putAuthHeader(deviceManager.appContext, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("bluetooth_id", this.bluetoothId);
        // The data field is optional: when it is null, the key is left out of the form, while
        // bluetooth_id is put in every time.
        if (this.data != null) {
            params.put("data", this.data);
        }
        return params;
    }
}
