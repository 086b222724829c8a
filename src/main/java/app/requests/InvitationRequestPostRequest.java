/*
 * Authenticated POST whose body is the given JSONObject. Volley's JsonObjectRequest parses the
 * reply as a JSONObject for the response listener. The constructor takes the two listeners first,
 * unlike the sibling requests.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class InvitationRequestPostRequest extends JsonObjectRequest {

    public final InvitationManager invitationManager;

    public InvitationRequestPostRequest (Response.ErrorListener errorListener, Response.Listener responseListener, InvitationManager manager, String url, JSONObject json) {
        super(Method.POST, url, json, responseListener, errorListener);
        this.invitationManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Only the Authorization entry from HeaderUtils goes in. JsonObjectRequest sets the JSON
        // content type separately through its body content type.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(invitationManager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
