/*
 * POSTs a device's thermostat settings. The constructor captures the uid, enabled flag, automatic
 * flag and mode; getParams turns them into text form fields; getHeaders adds Authorization from
 * the device manager's app context. Replies go to a CardResponseHandler and failures to
 * DeviceNoStatusActionErrorListener.
 */
package app.requests;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import api.StringRequest;
import app.callback.CardResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class DeviceThermostatRequest extends StringRequest {

    /**
     * Sent as decimal text; no range check is made here.
     */
    public final int thermostatMode;

    public final boolean thermostatAutomatic;

    public final boolean thermostatEnabled;

    public final DeviceManager deviceManager;

    public final String uid;

    public DeviceThermostatRequest(DeviceManager manager, String url, CardResponseHandler listener, DeviceNoStatusActionErrorListener errorListener, String uid, boolean enabled, boolean automatic, int mode) {
        super(Method.POST, url, listener, errorListener);
        this.deviceManager = manager;
        this.uid = uid;
        this.thermostatEnabled = enabled;
        this.thermostatAutomatic = automatic;
        this.thermostatMode = mode;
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
     * Booleans become "true" or "false" and the mode becomes decimal text. For example, uid "d1",
     * enabled true, automatic false and mode 2 yield {uid=d1, thermostat_enabled=true,
     * thermostat_automatic=false, thermostat_mode=2}.
     */
    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.uid);
        params.put("thermostat_enabled", String.valueOf(this.thermostatEnabled));
        params.put("thermostat_automatic", String.valueOf(this.thermostatAutomatic));
        params.put("thermostat_mode", String.valueOf(this.thermostatMode));
        return params;
    }
}
