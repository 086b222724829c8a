/*
 * Another LogEntry subtype whose constructor populates its fields from a JSON log.
 */
package account;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONObject;

public final class PreviousActivityLog extends LogEntry {

    public PreviousActivityLog(JSONObject jsonLog) {
        fillFromJson(jsonLog);
    }

}
