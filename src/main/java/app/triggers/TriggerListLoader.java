/*
 * Requests the trigger list for the current location from the server. loadTriggers builds a JSON
 * body holding the location uid, wraps it in an authenticated request with a listener and a
 * callback, and adds it to the app-wide request queue.
 */
package app.triggers;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.triggers.LocationTriggerListActivity;
import com.sylemex.sentiolibrary.models.Location;

import app.callbacks.DeviceInfoListener;
import app.location.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class TriggerListLoader {
    public final LocationTriggerListActivity activity;
    public final ContextPair requester;

    public final void loadTriggers() {
        Context context = this.requester.context;
        try {
            String endpoint = context.getString(R.string.api_url) + "/api/1.0/trigger/list";
            JSONObject params = new JSONObject();
            params.put("loc_uid", Location.getCurrentLocationUID(context));
            String requestBody = params.toString();
            JsonAuthRequest request = new JsonAuthRequest(this.requester,
                    endpoint,
                    new DeviceInfoListener(this.requester),
                    new VolleyCallback(3),
                    requestBody);
            ZalnovelAPP.instance.getRequestQueue().add(request);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public TriggerListLoader(LocationTriggerListActivity activity) {
        this.activity = activity;
        // The requester pairs the application context with this loader; loadTriggers reads its
        // context to build the URL and the location uid, and hands the pair to the request and its
        // listener.
        this.requester = new ContextPair(activity.getApplicationContext(), this);
    }
}
