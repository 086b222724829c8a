/*
 * Error listener for location log requests: it runs the base ApiRequest error handling under the
 * LOCATION_LOG tag, then posts an empty list to the owner's presenter.
 */
package app.location;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import api.ApiRequest;

public final class LocationLogErrorListener extends ApiRequest {
    public final LocationCheckRequester owner;

    public LocationLogErrorListener(LocationCheckRequester owner, Context context) {
        super(context, "LOCATION_LOG");
        this.owner = owner;
    }

    @Override
    public final void onError(VolleyError volleyError) {
        // The base handling runs first; after it, the presenter receives a new empty list on every
        // error.
        super.onError(volleyError);
        LocationMainView listener = this.owner.listener;
        ArrayList empty = new ArrayList<>();
        // Assumes the owner's listener is a LocationLogPresenter. Any other LocationMainView
        // implementation throws ClassCastException here.
        LocationLogPresenter presenter = (LocationLogPresenter) listener;
        presenter.postList(empty);
    }
}
