/*
 * Success listener for a location request that ignores the response body. It writes the location
 * it already holds to the local cache, then passes that location to the api's callback, which must
 * be a LocationUpdater or the cast throws.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;

import com.android.volley.Response;

public final class LocationCacheCallback implements Response.Listener {

    public final LocationApi manager;

    public final Location location;

    public final Context context;

    public LocationCacheCallback(LocationApi locationApi, Location location, Context context) {
        this.manager = locationApi;
        this.location = location;
        this.context = context;
    }

    @Override
    public final void onResponse(Object obj) {
        String str = (String) obj;
        LocationApi api = this.manager;
        api.getClass();
        Location location = this.location;
        location.cache(this.context);
        ((LocationUpdater) api.callback).updateLocation(location);
    }
}
