/*
 * Sends one authenticated GET for the current location's info and passes the JSON reply to
 * ActivityCallbacks, while errors go to an ApiRequest tagged "LOCATION_INFO". The Presenter wraps
 * the screen so the callbacks can reach it through this loader. Each call to load queues a new
 * request on the application's shared queue.
 */
package app.protect;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.protect.ProtectUsersInsideActivity;

import app.callbacks.ActivityCallbacks;
import api.ApiRequest;
import database.MainApplication;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the users inside the current location's zone (the "within_zone" list of
 * location/info/new) for Z.protect.ProtectUsersInsideActivity; ActivityCallbacks draws them.
 */
public final class UsersInsideLoader {

    /** Holder of the screen the answer is drawn on (the callbacks read presenter.activity). */
    public static final class Presenter {
        public final ProtectUsersInsideActivity activity;

        Presenter(ProtectUsersInsideActivity activity) {
            this.activity = activity;
        }
    }

    public final Presenter presenter;

    public UsersInsideLoader(ProtectUsersInsideActivity activity) {
        this.presenter = new Presenter(activity);
    }

    public final void load() {
        // The application context supplies the base URL string, the current location uid and the
        // credentials for the header.
        final Context context = presenter.activity.getApplicationContext();
        // The location uid is appended to the query string as it is returned, without encoding.
        String url = context.getString(R.string.api_url) + "/api/1.0/location/info/new?loc_uid=" + Location.getCurrentLocationUID(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new ActivityCallbacks(this)::onResponse, new ApiRequest(presenter.activity, "LOCATION_INFO")) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Volley asks for the headers when it sends the request, so the credentials stored
                // at that moment are the ones used.
                HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(request);
    }
}
