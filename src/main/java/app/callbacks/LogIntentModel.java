/*
 * Builds a log entry from the JSON text in an intent's log extra. A parse failure is printed and
 * swallowed, so the constructor still returns normally.
 */
package app.callbacks;

import android.content.Intent;

import com.sylemex.sentiolibrary.models.LogEntry;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogIntentModel extends LogEntry {
    public LogIntentModel(Intent intent) throws RuntimeException, Error {
        try {
            // A missing extra gives a null string, which leaves the entry unfilled.
            String log = intent.getStringExtra("log");
            if (log == null) {
                return;
            }
            JSONObject json = new JSONObject(log);
            fillFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
