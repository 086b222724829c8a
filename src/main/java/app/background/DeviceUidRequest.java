/*
 * POST request that sends a device's uid as the form parameter "uid" and attaches an Authorization
 * header. The NotificationManager supplies the application context that HeaderUtils uses to fill
 * the header.
 */
package app.background;

import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.sentiolibrary.models.Device;

import api.ApiRequest;
import api.StringRequest;

import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeviceUidRequest extends StringRequest {

    public final NotificationManager manager;
    public final Device device;

    public DeviceUidRequest(
            NotificationManager manager,
            String url,
            ResponseHandler factory,
            ApiRequest apiRequest,
            Device device
    ) {
        super(Method.POST, url, factory, apiRequest);

        this.manager = manager;
        this.device = device;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The builder starts with the Basic scheme prefix and goes to HeaderUtils with the map and
        // the header name; each call builds a fresh map.
        StringBuilder builder = new StringBuilder("Basic ");

        HeaderUtils.appendAuthorization(manager.appContext, builder, headers, "Authorization");

        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // Built on each call from the stored device, so it carries the uid the device has at send
        // time.
        Map<String, String> params = new HashMap<>();

        params.put("uid", device.uid);

        return params;
    }
}
