/*
 * Posts a JSON object as the body and passes the reply to the given listener, authorizing through
 * the payments manager's application context.
 */
package app.requests;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.managers.PaymentsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.callback.ResponseHandler;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class PaymentsConfirmJsonRequest extends JsonObjectRequest {
    public final PaymentsManager manager;

    public PaymentsConfirmJsonRequest(
            PaymentsManager paymentsManager,
            String url,
            JSONObject jsonObject,
            Response.Listener responseHandler,
            Response.ErrorListener errorListener) {
        // The JSON object becomes the request body.
        super(Method.POST, url, jsonObject, responseHandler, errorListener);
        this.manager = paymentsManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // A new map is built on each call, and HeaderUtils puts the Authorization value there,
        // beginning with a Basic prefix.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
