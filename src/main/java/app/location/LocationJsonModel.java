/*
 * Builds an Invitation whose fields come from a JSON object during construction.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONObject;

public final class LocationJsonModel extends Invitation {
    public LocationJsonModel(JSONObject json) {
        fromJson(json);
    }
}
