package listeners;

import com.android.volley.Response;

import org.json.JSONArray;

import app.background.UiTask;
import app.triggers.RequestContext;

/**
 * Response listener of the location users request (app.triggers.AuthHeaderRequest, sent by the
 * user selection screen): the users array is filtered and sorted off the main thread by UiTask
 * case 14, which then posts the list to the screen (ActionTask case 23).
 */
public final class LocationUsersListener implements Response.Listener<JSONArray> {
    public final RequestContext context;

    public LocationUsersListener(RequestContext context) {
        this.context = context;
    }

    @Override
    public final void onResponse(JSONArray response) {
        new Thread(new UiTask(14, this.context, response)).start();
    }
}
