/*
 * Authenticated GET, with no body, that hands its parsed JSONArray reply to a
 * DeviceResponseHandler. The error listener is whatever the caller supplies.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import com.android.volley.toolbox.JsonArrayRequest;
import app.callback.DeviceResponseHandler;

import java.util.HashMap;
import java.util.Map;

public final class InvitationListPendingRequest extends JsonArrayRequest {

    public final InvitationManager invitationManager;

    public InvitationListPendingRequest(InvitationManager manager, String url, DeviceResponseHandler listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.invitationManager = manager;
    }

    /**
     * The map is rebuilt on every call; the invitation manager's appContext and the "Basic "
     * prefix feed HeaderUtils.appendHeader.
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
