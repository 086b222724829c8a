/*
 * Volley success listener that caches the saved location locally and then passes it to the
 * presenter's view. The response body is ignored, and the presenter's callback must be a
 * LocationUpdater or the cast throws.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;

import com.android.volley.Response;

public final class LocationSaveCallback implements Response.Listener<String> {
    public final LocationApi presenter;
    public final Location location;
    public final Context context;

    public LocationSaveCallback(LocationApi presenter, Location location, Context context) {
        this.presenter = presenter;
        this.location = location;
        this.context = context;
    }

    @Override
    public final void onResponse(String response) {
        // Throws NullPointerException early if no presenter was given.
        presenter.getClass();
        location.cache(context);
        ((LocationUpdater) presenter.callback).updateLocation(location);
    }
}
