/*
 * Volley JsonObjectRequest that serializes the body object as the POST payload and hands the
 * parsed JSONObject reply to the listener. Within this class the manager serves only to reach its
 * context for the Authorization header.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs a JSON body to create an invitation group; on failure InvitationGroupCreateErrorListener fills
 * the waiting caller's slot.
 */
public final class InvitationGroupPostRequest extends JsonObjectRequest {

    public final InvitationGroupManager invitationGroupManager;

    public InvitationGroupPostRequest(InvitationGroupManager manager, String url, JSONObject body, Response.Listener listener, InvitationGroupCreateErrorListener errorListener) {
        // The body may be null, in which case no payload is sent.
        super(Method.POST, url, body, listener, errorListener);
        this.invitationGroupManager = manager;
    }

    /**
     * Builds a fresh map per call, containing only what HeaderUtils.appendHeader adds from the
     * "Basic "-prefixed builder.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        InvitationGroupManager invitationGroupManager = this.invitationGroupManager;
        HeaderUtils.appendHeader(invitationGroupManager.context, sb, headers, "Authorization");
        return headers;
    }
}
