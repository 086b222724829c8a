/*
 * Builds a log entry from JSON, then sets its uid to the adapter device's uid, overriding whatever
 * the JSON held.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;

public final class ZalnovelDeviceModel extends LogEntry {
    public ZalnovelDeviceModel(LogAdapter videoLogAdapter, JSONObject jSONObject) {
        fillFromJson(jSONObject);
        this.uid = videoLogAdapter.device.uid;
    }
}
