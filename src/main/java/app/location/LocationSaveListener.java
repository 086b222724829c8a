/*
 * Volley listener for location save responses: whatever the type, it caches the location and
 * passes it to the helper's callback, which must be a LocationUpdater.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;

import com.android.volley.Response;

public final class LocationSaveListener implements Response.Listener {
    public final int type;
    public final LocationApi helper;
    public final Location location;
    public final Context context;

    public LocationSaveListener(LocationApi api, Location loc, Context ctx, int type) {
        this.type = type;
        this.helper = api;
        this.location = loc;
        this.context = ctx;
    }

    @Override
    public final void onResponse(Object o) {
        Context context = this.context;
        Location loc = this.location;
        LocationApi api = this.helper;
        switch (this.type) {
            // Types 0, 1 and any other value share one branch; the response text is cast but not
            // otherwise read.
            case 0:
            case 1: // same behaviour as 0
            default: {
                String response = (String) o;
                loc.cache(context);
                ((LocationUpdater) api.callback).updateLocation(loc);
                break;
            }
        }
    }
}
