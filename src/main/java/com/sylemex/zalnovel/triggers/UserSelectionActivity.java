/*
 * Lists the users of the current location so one can be picked for a notify action. onCreate gives
 * the RecyclerView a linear layout and builds the location-users URL from the api_url string and
 * the current location uid. It then queues an AuthHeaderRequest on the app-wide queue, with
 * LocationUsersListener for the response and ApiRequest for errors.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

import api.ApiRequest;

import app.triggers.AuthHeaderRequest;
import app.triggers.RequestContext;
import app.triggers.UserSelectionContext;

import listeners.LocationUsersListener;

public class UserSelectionActivity extends ZalnovelActivity {
    /**
     * Assigned in onCreate before the request is enqueued, so it is already set when any response
     * can arrive.
     */
    public RecyclerView recyclerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_users_selection);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.notify));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // request the users of the current location
        UserSelectionContext selectionContext = new UserSelectionContext(this);
        StringBuilder builder = new StringBuilder();
        // The request context supplies the application context used for the URL and is shared with
        // the response listener.
        RequestContext requestContext = selectionContext.requestContext;
        Context context = requestContext.appContext;
        // The current location uid is the only format argument. For example, a uid of abc yields
        // api_url followed by /api/1.0/location/users?loc_uid=abc.
        String url = String.format(context.getString(R.string.api_url) + "/api/1.0/location/users?loc_uid=%1$s",
                Location.getCurrentLocationUID(context));
        // The error handler is an ApiRequest tagged LOCATION_USERS.
        AuthHeaderRequest request = new AuthHeaderRequest(requestContext, url, new LocationUsersListener(requestContext), new ApiRequest(context, "LOCATION_USERS"));
        // The request runs asynchronously on the shared queue. Errors go to ApiRequest, and the
        // list is filled only when a response arrives.
        ZalnovelAPP.instance.enqueue(request);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes. Other menu items go to the superclass, whereas the other trigger screens
        // here return false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
