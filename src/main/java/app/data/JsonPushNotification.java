/*
 * Builds a PushNotification and fills it from JSON through the inherited fromJson right after
 * construction.
 */
package app.data;

import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.PushNotification;

public final class JsonPushNotification extends PushNotification {

    public JsonPushNotification(JSONObject json) {
        super();
        fromJson(json);
    }
}
