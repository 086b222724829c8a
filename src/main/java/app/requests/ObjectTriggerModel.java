/*
 * Builds a Trigger from an object that must be a JSONObject, since any other type fails the cast.
 */
package app.requests;

import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Trigger;

public final class ObjectTriggerModel extends Trigger {
    public final Object source;

    public ObjectTriggerModel(Object object) {
        super();
        this.source = object;
        this.fromJson((JSONObject) object);
    }
}
