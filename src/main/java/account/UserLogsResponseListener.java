/*
 * Parses one page of user logs from the server's JSON, reading the log array and the next page
 * number. It then hands both to a new thread for address resolution.
 */
package account;

import com.sylemex.sentiolibrary.models.LogEntry;
import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserLogsResponseListener implements Response.Listener {

    public final AddressResolver loader;

    public UserLogsResponseListener(AddressResolver loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            JSONArray array = json.getJSONArray("logs");
            int nextPage = json.getInt("next");

            ArrayList<LogEntry> logs = LogEntry.fromJsonArray(array);
            // A missing logs or next key throws before the thread starts, so that page is dropped
            // after its stack trace is printed.
            new Thread(new UserLogSaveTask(this, logs, nextPage)).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
