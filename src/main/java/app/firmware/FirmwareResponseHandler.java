package app.firmware;

import com.android.volley.Response;
import api.ResultHandler;

import org.json.JSONObject;

/**
 * Parses one firmware object; invalid JSON passes the raw string to handleResponse.
 */
public final class FirmwareResponseHandler implements Response.Listener {
    public final ResultHandler callback;

    public FirmwareResponseHandler(ResultHandler infoHandler) {
        this.callback = infoHandler;
    }

    @Override
    public final void onResponse(Object obj) {
        String str = (String) obj;
        ResultHandler resultHandler = this.callback;
        try {
            JSONObject jSONObject = new JSONObject(str);
            FirmwareInfo firmwareInfo = new FirmwareInfo();
            firmwareInfo.parseFromJson(jSONObject);
            if (resultHandler != null) {
                resultHandler.onSuccess(firmwareInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resultHandler != null) {
                resultHandler.handleResponse(str);
            }
        }
    }
}
