/*
 * Posts a JSON object and hands the reply to a link response handler, authorizing through the
 * invitation link manager's application context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.InvitationLinkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.callback.LinkResponseHandler;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class InvitationLinkJsonRequest extends JsonObjectRequest {
    public final InvitationLinkManager manager;

    public InvitationLinkJsonRequest(
            InvitationLinkManager invitationLinkManager,
            String url,
            JSONObject jsonObject,
            LinkResponseHandler linkResponseHandler,
            InvitationLinkGenerateErrorListener errorListener) {
        // Volley serializes the given JSON object as the request body.
        super(Method.POST, url, jsonObject, linkResponseHandler, errorListener);
        this.manager = invitationLinkManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils writes the Authorization header onto a Basic prefix, in a map built fresh
        // for each call.
        HeaderUtils.putAuthHeader(this.manager.applicationContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
