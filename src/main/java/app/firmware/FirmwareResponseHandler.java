/*
 * Parses a response body as one JSON object into a FirmwareInfo for onSuccess. If the body is not
 * an object, or onSuccess throws, the raw body goes to handleResponse instead, and a null callback
 * drops the result.
 */
package app.firmware;

import com.android.volley.Response;
import api.ResultHandler;

import org.json.JSONObject;

public final class FirmwareResponseHandler implements Response.Listener {
    public final ResultHandler callback;

    public FirmwareResponseHandler(ResultHandler infoHandler) {
        this.callback = infoHandler;
    }

    @Override
    public final void onResponse(Object obj) {
        String str = (String) obj;
        try {
            JSONObject jSONObject = new JSONObject(str);
            FirmwareInfo firmwareInfo = new FirmwareInfo();
            firmwareInfo.parseFromJson(jSONObject);
            if (callback != null) {
                callback.onSuccess(firmwareInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.handleResponse(str);
            }
        }
    }
}
