/*
 * GETs a JSON array, which PairResponseListener then stores. That listener therefore needs a
 * responseType that casts to JSONArray (5 or 9); any other type makes its cast throw.
 */
package app.requests;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches an array with method code 0; on success PairResponseListener fills the slot and on
 * failure MyInvitationsErrorListener does.
 */
public final class InvitationMyInvitationsRequest extends JsonArrayRequest {

    public final InvitationManager invitationManager;

    public InvitationMyInvitationsRequest(InvitationManager manager, String url, PairResponseListener listener, MyInvitationsErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.invitationManager = manager;
    }

    /**
     * A fresh map per call, filled only by HeaderUtils.appendHeader with the manager's appContext.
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
