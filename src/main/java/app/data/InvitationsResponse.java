/*
 * Parses a list of invitations and maps the numeric state in the JSON to an ActionType value.
 * Returns false when a required key is missing or malformed.
 */
package app.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Invitation;
import util.ActionType;

public class InvitationsResponse extends JsonModel {
    public Invitation[] invitations;
    public int state;

    @Override
	public final boolean parseJson(JSONObject json) {
        try {
            int type = json.getInt("type");

            int stateCode = json.getInt("state");
			// state is the int-enum value (ordinal + 1); no match leaves 0.
			state = 0;
			for (int value : ActionType.valuesOf(3)) {
                if (ActionType.ordinalOf(value) == stateCode) {
                    state = value;
                    break;
                }
            }
            JSONArray invitationsArray = json.getJSONArray("invitations");
            // The array is sized to the JSON array, and each element is wrapped in an
            // InvitationItem, which parses it on construction. A non-object element makes the
            // whole parse return false.
            invitations = new Invitation[invitationsArray.length()];

            for (int i = 0; i < invitations.length; i++) {
                JSONObject invitationJson = invitationsArray.getJSONObject(i);
                invitations[i] = new InvitationItem(invitationJson);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
