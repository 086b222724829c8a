/*
 * Posts a JSON object body to the given URL, passes the reply to a response listener, and
 * authorizes through the payments manager's application context.
 */
package app.requests;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.callback.DeviceResponseHandler;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class PaymentsJsonRequest extends JsonObjectRequest {
    public final PaymentsManager manager;

    public PaymentsJsonRequest(
            PaymentsManager paymentsManager,
            String url,
            JSONObject jsonObject,
            Response.Listener deviceResponseHandler,
            Response.ErrorListener errorListener) {
        // With a non-null JSON object, Volley sends it serialized as the body.
        super(Method.POST, url, jsonObject, deviceResponseHandler, errorListener);
        this.manager = paymentsManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils fills the Authorization header, starting from Basic, in a fresh map.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
