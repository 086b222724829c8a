/*
 * Posts a device uid and a state value, plus an optional timer, with a Basic Authorization header
 * from the device manager's context. The constructor fixes state at 2 and timer at null, so every
 * instance sends the state derived from code 2 and no timer field.
 */
package app.requests;

import api.StringRequest;
import app.callback.LinkResponseHandler;
import util.ActionType;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import java.util.HashMap;
import java.util.Map;

public final class ConsumptionStateChangeRequest extends StringRequest {
    public final int state;
    public final Integer timer;
    public final String uid;
    public final DeviceManager deviceManager;

    public ConsumptionStateChangeRequest(DeviceManager deviceManager, String url, LinkResponseHandler handler, ConsumptionStateErrorListener errorListener, String uid) {
        super(Request.Method.POST, url, handler, errorListener);
        this.deviceManager = deviceManager;
        this.uid = uid;
        this.state = 2;
        this.timer = null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.deviceManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", this.uid);
        // The int code passes through ActionType.fromCode and then String.valueOf, so the field
        // carries that result's string form rather than the digit 2.
        hashMap.put("state", String.valueOf(ActionType.fromCode(this.state)));
        Integer timer = this.timer;
        // The timer field is left out whenever timer is null, as it always is after this
        // constructor.
        if (timer != null) {
            hashMap.put("timer", String.valueOf(timer));
        }
        return hashMap;
    }
}
