/*
 * Wraps a raw response object and fills the inherited Invitation fields by parsing it as a
 * JSONObject.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Invitation;

import org.json.JSONObject;

public final class JsonResponseModel extends Invitation {

    public final Object model;

    public JsonResponseModel(Object text) {
        this.model = text;
        fromJson((JSONObject) text);
    }
}
