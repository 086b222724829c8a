/*
 * Turns a location/log answer into LogEntry rows and posts them to the presenter reached through
 * the owning requester's listener field.
 */
package app.location;

import android.content.Context;

import com.android.volley.Response;
import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of location/log: the "logs" array becomes LogEntry rows for the requester's presenter; a
 * malformed answer gives an empty list.
 */
public final class LocationLogResponseListener implements Response.Listener<JSONObject> {
    public final LocationCheckRequester owner;
    public final Context context;
    public final String locUid;

    public LocationLogResponseListener(LocationCheckRequester owner, Context context, String locUid) {
        this.owner = owner;
        this.context = context;
        this.locUid = locUid;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Starts empty, so when getJSONArray throws, as with a missing "logs" key, the presenter
        // still gets an empty list rather than no call at all.
        ArrayList list = new ArrayList<>();
        try {
            list = LogEntry.fromJsonArray(response.getJSONArray("logs"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((LocationLogPresenter) this.owner.listener).postList(list);
    }
}
