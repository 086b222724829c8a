/*
 * Authenticated GET that passes the response to the given listener. The invitation group manager's
 * context is used only to build the Authorization header.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import api.StringRequest;
import app.callback.ManagerResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class InvitationGroupGetRequest extends StringRequest {

    public final InvitationGroupManager invitationGroupManager;

    public InvitationGroupGetRequest(InvitationGroupManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.invitationGroupManager = manager;
    }

    /**
     * Each call returns a new map; the "Basic " builder, the map and the header name go to
     * HeaderUtils.appendHeader, which fills the map.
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
