package app.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import java.util.HashMap;
import java.util.Map;

import util.HeaderUtils;

/**
 * GET of one invitation (invitation/info?uid=...); the JSON object goes to the listener. The
 * arguments come error listener first, as in InvitationRequestPostRequest.
 */
public final class InvitationRequest extends JsonObjectRequest {
    public final InvitationManager invitationManager;

    public InvitationRequest(Response.ErrorListener errorListener, Response.Listener responseListener, InvitationManager manager, String url) {
        // super takes the response listener first; lambdas bind by position, so this constructor's
        // first argument is the error handler.
        super(Method.GET, url, null, responseListener, errorListener);
        this.invitationManager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // A fresh map per call, so nothing from an earlier send carries over.
        HeaderUtils.putAuthHeader(invitationManager.appContext, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
