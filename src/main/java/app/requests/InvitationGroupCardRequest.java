/*
 * Posts a card code and an invitation group uid as parameters, and authorizes the call through the
 * invitation group manager's context.
 */
package app.requests;

import com.sylemex.sentiolibrary.managers.InvitationGroupManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.callback.DeviceResponseHandler;
import util.HeaderUtils;

public final class InvitationGroupCardRequest extends StringRequest {
    public final String cardCode;
    public final String invitationGroupUid;
    public final InvitationGroupManager manager;

    public InvitationGroupCardRequest(
            InvitationGroupManager invitationGroupManager,
            String url,
            DeviceResponseHandler listener,
            InvitationGroupAssociateErrorListener errorListener,
            String cardCode,
            String invitationGroupUid) {
        super(Method.POST, url, listener, errorListener);
        this.manager = invitationGroupManager;
        this.cardCode = cardCode;
        this.invitationGroupUid = invitationGroupUid;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // HeaderUtils adds the Authorization entry, starting from a Basic prefix. This manager
        // exposes its context as a field named context rather than appContext.
        HeaderUtils.putAuthHeader(this.manager.context, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        // Both fields are sent on every call, under card_code and invitation_group_uid, and null
        // values stay in the map as null.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("card_code", this.cardCode);
        hashMap.put("invitation_group_uid", this.invitationGroupUid);
        return hashMap;
    }
}
