/*
 * Builds an Invitation from an object that must be a JSONObject, and keeps the original reference
 * in source.
 */
package app.requests;

import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Invitation;

public final class ObjectBackedModel extends Invitation {
    public final Object source;

    public ObjectBackedModel(Object object) {
        super();
        this.source = object;
        this.fromJson((JSONObject) object);
    }
}
