/*
 * POSTs an action code for one device, with Authorization taken from the device manager's app
 * context. Success reaches a ManagerResponseHandler and failure reaches the DEVICE_ACTION error
 * callback. Two extra fields, toggle and triggerUid, become form fields only when they are
 * non-null.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import util.HeaderUtils;
import api.StringRequest;
import app.callback.ManagerResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class DeviceToggleRequest extends StringRequest {

    public final int action;

    /**
     * Boxed so that null can mean "not sent"; the constructor sets it to null.
     */
    public final Boolean toggle;

    public final DeviceManager deviceManager;

    public final String uid;

    public final String triggerUid;

    public DeviceToggleRequest(DeviceManager manager, String url, ManagerResponseHandler listener, DeviceActionRequest errorListener, String uid, int action) {
        super(Method.POST, url, listener, errorListener);
        this.deviceManager = manager;
        this.uid = uid;
        this.action = action;
        this.toggle = null;
        this.triggerUid = null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        DeviceManager deviceManager = this.deviceManager;
        HeaderUtils.appendHeader(deviceManager.appContext, sb, headers, "Authorization");
        return headers;
    }

    /**
     * uid and action are always sent; uid "d1" with action 3 gives {uid=d1, action=3}.
     */
    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.uid);
        params.put("action", String.valueOf(this.action));
        Boolean bool = this.toggle;
        // The null check matters because String.valueOf on a null Boolean returns the text "null",
        // which would otherwise be sent as a value.
        if (bool != null) {
            params.put("toggle", String.valueOf(bool));
        }
        String triggerUid = this.triggerUid;
        // trigger_uid is likewise added only when a value is present.
        if (triggerUid != null) {
            params.put("trigger_uid", triggerUid);
        }
        return params;
    }
}
