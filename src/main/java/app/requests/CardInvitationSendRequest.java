/*
 * Posts a card code as a form field, with a Basic Authorization header built from the invitation
 * manager's application context. Success goes to the manager response handler. Failures go to a
 * CardInvitationErrorListener, which stores the parsed error in its shared array and wakes the
 * waiting thread.
 */
package app.requests;

import api.StringRequest;
import app.callback.ManagerResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import java.util.HashMap;
import java.util.Map;

public final class CardInvitationSendRequest extends StringRequest {
    public final String cardCode;
    public final InvitationManager invitationManager;

    public CardInvitationSendRequest(InvitationManager invitationManager, String url, ManagerResponseHandler handler, CardInvitationErrorListener errorListener, String cardCode) {
        super(Request.Method.POST, url, handler, errorListener);
        this.invitationManager = invitationManager;
        this.cardCode = cardCode;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The "Basic " prefix goes to HeaderUtils with the context, keyed as "Authorization".
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.invitationManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The server-side field name is card_code; a null code is still put in the map.
        hashMap.put("card_code", this.cardCode);
        return hashMap;
    }
}
