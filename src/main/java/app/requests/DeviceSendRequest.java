package app.requests;

import app.location.ResponseCallback;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST whose body is the supplied JSON object. Its error listener is a CameraStreamErrorListener, which
 * on failure wakes its waiter without storing an error.
 */
public final class DeviceSendRequest extends JsonObjectRequest {

    public final DeviceManager deviceManager;

    public DeviceSendRequest (DeviceManager manager, String url, JSONObject json, ResponseCallback responseListener, CameraStreamErrorListener errorListener) {
        super(Method.POST, url, json, responseListener, errorListener);
        this.deviceManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(deviceManager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
