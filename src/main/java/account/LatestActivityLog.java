/*
 * Builds a LogEntry by filling its fields from a JSON log object.
 */
package account;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;

public final class LatestActivityLog extends LogEntry {
    public LatestActivityLog(JSONObject jsonLog) {
        fillFromJson(jsonLog);
    }
}
