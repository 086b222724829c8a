/*
 * Posts a uid and a location uid as form fields, authenticated by a Basic Authorization header
 * from the invitation link manager's application context. The config response handler gets the
 * reply. Errors go to an InvitationLinkDeleteErrorListener, which puts the parsed error and
 * network response into slot 0 of its shared array and wakes the waiting thread.
 */
package app.requests;

import api.StringRequest;
import app.callback.ConfigResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.InvitationLinkManager;

import java.util.HashMap;
import java.util.Map;

public final class InvitationLinkCreateRequest extends StringRequest {
    public final String uid;
    public final String locationUid;
    public final InvitationLinkManager invitationLinkManager;

    public InvitationLinkCreateRequest(InvitationLinkManager invitationLinkManager, String url, ConfigResponseHandler handler, InvitationLinkDeleteErrorListener errorListener, String uid, String locationUid) {
        super(Request.Method.POST, url, handler, errorListener);
        this.invitationLinkManager = invitationLinkManager;
        this.uid = uid;
        this.locationUid = locationUid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.invitationLinkManager.applicationContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", this.uid);
        // The location uid travels as loc_uid; both fields are put even when null.
        hashMap.put("loc_uid", this.locationUid);
        return hashMap;
    }
}
