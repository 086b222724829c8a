/*
 * Issues a GET to the given URL, pairs a response listener with the invitation-list error
 * listener, and authorizes from the invitation manager's context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.InvitationManager;

import java.util.HashMap;
import java.util.Map;

import account.PairResponseListener;
import api.StringRequest;
import util.HeaderUtils;

public final class InvitationGetRequest extends StringRequest {
    public final InvitationManager manager;

    public InvitationGetRequest(
            InvitationManager invitationManager,
            String url,
            PairResponseListener listener,
            InvitationListPageErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.manager = invitationManager;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils puts the Authorization header, built on a Basic prefix, into a map made
        // fresh for each call.
        HeaderUtils.putAuthHeader(this.manager.appContext, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }
}
