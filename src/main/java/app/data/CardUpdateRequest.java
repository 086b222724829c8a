/*
 * Posts an edited card to the server with an Authorization header. It sends the card code plus
 * whichever holder details are set as form fields, and the handlers passed in receive the outcome.
 */
package app.data;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Card;

import api.StringRequest;
import app.callbacks.JsonResponseHandler;

import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class CardUpdateRequest extends StringRequest {
    public final Card card;
    public final Context context;

    public CardUpdateRequest(String url, JsonResponseHandler success, NfcCardUpdateErrorListener error, Context context, Card card) {
        super(Method.POST, url, success, error);
        this.context = context;
        this.card = card;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap();
        StringBuilder h = new StringBuilder("Basic ");
        HeaderUtils.addAuthHeader(context, h, headers, "Authorization");
        return headers;
    }


    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap();
        // card_code is put even when null, but each other field is left out when null. For
        // example, a card with only a user name set yields just card_code and user_name.
        Card card = this.card;
        params.put("card_code", card.code);
        if (card.userName != null) {
            params.put("user_name", card.userName);
        }
        if (card.userLastName != null) {
            params.put("user_last_name", card.userLastName);
        }
        if (card.userEmail != null) {
            params.put("user_email", card.userEmail);
        }
        if (card.clockinLegalId != null) {
            params.put("clockin_legal_id", card.clockinLegalId);
        }
        if (card.clockinAdditionalInfo != null) {
            params.put("clockin_additional_info", card.clockinAdditionalInfo);
        }
        return params;
    }
}
