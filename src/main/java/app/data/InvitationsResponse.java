package app.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ResponseParser;
import app.bluetooth.scan.BluetoothHelpers;
import com.sylemex.sentiolibrary.models.Invitation;
import enums.ActionType;

public class InvitationsResponse extends JsonModel {
    public Invitation[] invitations;
    public int state;

    @Override
	public final boolean parseJson(JSONObject json) {
        try {
            int type = json.getInt("type");
			int[] actions = ActionType.valuesOf(3);
			String typeName = null;
			for (int action : actions) {
                // When no code matches, typeName stays null and is passed on as null.
                if (ResponseParser.codeOf(action) == type) {
                    typeName = ResponseParser.nameOf(action);
                    break;
                }
            }
            // The type is resolved but not kept.
            ResponseParser.fromName(typeName);

            int stateCode = json.getInt("state");
			String s = null;
			for (int value : ActionType.valuesOf(3)) {
                // When no state matches, s stays null when it is passed to
                // parseCardInvitationState.
                if (ActionType.ordinalOf(value) == stateCode) {
                    s = BluetoothHelpers.cardInvitationStateName(value);
                    break;
                }
            }
            state = BluetoothHelpers.parseCardInvitationState(s);
            JSONArray invitationsArray = json.getJSONArray("invitations");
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
