/*
 * Parses a raw reply into the inherited invitation fields; the reply must be a String of JSON, or
 * the cast fails.
 */
package app.requests;

import app.data.InvitationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardInvitationResponse extends InvitationsResponse {
    public final Object source;

    public CardInvitationResponse(Object source) throws JSONException {
        this.source = source;
        parseJson(new JSONObject((String) source));
    }
}
