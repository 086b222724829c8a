/*
 * Posts a card code to the server with an Authorization header, sending the code as the card_code
 * form field. The reply goes to the invitation success and error listeners given to the
 * constructor.
 */
package app.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;

import util.HeaderUtils;

public final class CardCodeRequest extends StringRequest {
    public final Context context;
    public final String cardCode;

    public CardCodeRequest(String url, InvitationResponseListener success, CardInvitationLandingErrorListener error, Context context, String cardCode) {
        super(Method.POST, url, success, error);
        this.context = context;
        this.cardCode = cardCode;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap();
        StringBuilder h = new StringBuilder("Basic ");
        // The map is rebuilt on each call, starting from the Basic prefix handed to HeaderUtils.
        HeaderUtils.addAuthHeader(context, h, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        params.put("card_code", cardCode);
        return params;
    }
}
