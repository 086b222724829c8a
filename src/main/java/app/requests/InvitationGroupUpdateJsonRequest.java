/*
 * POSTs a JSON update body and hands the parsed JSONObject reply to PairResponseListener. That
 * listener must therefore be built with a responseType that casts to JSONObject (4, 6, 7 or 10);
 * otherwise its cast throws before the slot is written.
 */
package app.requests;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs a JSON update; on success PairResponseListener and on failure InvitationGroupUpdateErrorListener
 * write to the shared slot.
 */
public final class InvitationGroupUpdateJsonRequest extends JsonObjectRequest {

    public final InvitationGroupManager invitationGroupManager;

    public InvitationGroupUpdateJsonRequest(InvitationGroupManager manager, String url, JSONObject body, PairResponseListener listener, InvitationGroupUpdateErrorListener errorListener) {
        super(Method.POST, url, body, listener, errorListener);
        this.invitationGroupManager = manager;
    }

    /**
     * Each call returns a new map filled only by HeaderUtils.appendHeader, using the manager's
     * context and the "Basic " prefix.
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
