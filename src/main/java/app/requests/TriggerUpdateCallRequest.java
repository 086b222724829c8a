/*
 * Sends a JSON object body by POST through Volley's JsonObjectRequest, with a Basic Authorization
 * header from the trigger manager's application context. Replies go to the manager response
 * handler. Failures go to a TriggerUpdateErrorListener, which stores the parsed error and network
 * response in slot 0 of its shared array and notifies the waiting thread.
 */
package app.requests;

import app.callback.ManagerResponseHandler;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.TriggerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TriggerUpdateCallRequest extends JsonObjectRequest {
    public final TriggerManager triggerManager;

    public TriggerUpdateCallRequest(TriggerManager triggerManager, String url, JSONObject body, ManagerResponseHandler handler, TriggerUpdateErrorListener errorListener) {
        super(Request.Method.POST, url, body, handler, errorListener);
        this.triggerManager = triggerManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.triggerManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
