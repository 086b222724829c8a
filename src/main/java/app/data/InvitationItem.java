/*
 * An Invitation filled at construction from the given JSON object.
 */
package app.data;

import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONObject;

public final class InvitationItem extends Invitation {
    public InvitationItem(JSONObject json) {
		super();
        parseJson(json);
    }
}
