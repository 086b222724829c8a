/*
 * Authenticated GET with no body whose parsed JSONArray reply goes to a LinkResponseHandler. The
 * invitation manager's appContext is used only for the Authorization header.
 */
package app.requests;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import com.android.volley.toolbox.JsonArrayRequest;
import app.callback.LinkResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches an array with method code 0; on failure InvitationListErrorListener fills the waiter's slot.
 */
public final class InvitationListFetchRequest extends JsonArrayRequest {

    public final InvitationManager invitationManager;

    public InvitationListFetchRequest(InvitationManager manager, String url, LinkResponseHandler listener, InvitationListErrorListener errorListener) {
        // A null body means the GET carries no payload; the reply is still parsed as a JSON array.
        super(Method.GET, url, null, listener, errorListener);
        this.invitationManager = manager;
    }

    /**
     * Each call returns a new map holding only the entries HeaderUtils.appendHeader adds from the
     * "Basic " builder.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        InvitationManager invitationManager = this.invitationManager;
        HeaderUtils.appendHeader(invitationManager.appContext, sb, headers, "Authorization");
        return headers;
    }
}
