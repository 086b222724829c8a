/*
 * Turns a response body holding a JSON array into a list of FirmwareInfo, one per element, and
 * passes the list to onSuccess.
 */
package app.firmware;

import com.android.volley.Response;
import api.ResultHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FirmwareListResponseHandler implements Response.Listener {
    public final ResultHandler callback;

    public FirmwareListResponseHandler(ResultHandler listHandler) {
        this.callback = listHandler;
    }

    @Override
    public final void onResponse(Object obj) {
        String str = (String) obj;
        // Any exception sends the raw body to handleResponse: a body that is not an array, an
        // element that is not an object, or one thrown by onSuccess itself. A parse failure
        // delivers no partial list, and a null callback drops the result.
        try {
            ArrayList arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                FirmwareInfo firmwareInfo = new FirmwareInfo();
                firmwareInfo.parseFromJson(jSONObject);
                arrayList.add(firmwareInfo);
            }
            if (callback != null) {
                callback.onSuccess(arrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.handleResponse(str);
            }
        }
    }
}
