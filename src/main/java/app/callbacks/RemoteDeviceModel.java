/*
 * LogEntry filled from a JSON object whose uid is then set to the adapter's device uid, replacing
 * whatever fillFromJson stored.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;

public final class RemoteDeviceModel extends LogEntry {
    public RemoteDeviceModel(LogAdapter videoLogAdapter, JSONObject jSONObject) {
        fillFromJson(jSONObject);
        this.uid = videoLogAdapter.device.uid;
    }
}
