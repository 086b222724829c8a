/*
 * Builds a Trigger by passing the source, which must be a JSONObject, to fromJson, and keeps the
 * source.
 */
package app.requests;

import com.sylemex.sentiolibrary.models.Trigger;

import org.json.JSONObject;

public final class TriggerFromJson extends Trigger {
    public final Object source;

    public TriggerFromJson(Object source) {
        this.source = source;
        fromJson((JSONObject) source);
    }
}
