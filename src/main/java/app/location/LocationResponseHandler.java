/*
 * Volley listener whose type picks what happens with a successful response. Type 0 hands the body
 * to a new worker thread that parses and caches customization. Types 1 and 2 cache the location
 * and notify the callback, and type 1 also registers a geofence around it. Any other type starts a
 * worker thread running an ActionTask for a room; first and second must match each branch's casts.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import app.callback.ActionTask;
import geofencing.GeofenceManager;
import geofencing.GeofenceRequest;
import com.android.volley.Response;
import geofencing.GeofenceRecord;

public final class LocationResponseHandler implements Response.Listener {
    public final int type;
    public final Object first;
    public final Object second;
    public final Context context;

    public LocationResponseHandler(Object a, Object b, Context ctx, int type) {
        this.type = type;
        this.first = a;
        this.second = b;
        this.context = ctx;
    }

    @Override
    public final void onResponse(Object o) {
        Context ctx = this.context;
        int type = this.type;
        Object second = this.second;
        Object first = this.first;
        switch (type) {
            case 0: {
                LocationApi api = (LocationApi) first;
                Location loc = (Location) second;
                String body = (String) o;
                // Parsing moves off the callback thread through BackgroundTask type 1, which
                // expects the api, body, location and context in this order.
                new Thread(new BackgroundTask(api, body, loc, ctx, 1)).start();
                break;
            }
            case 1: {
                // cache the location and register a geofence around it
                LocationApi api = (LocationApi) first;
                Location loc = (Location) second;
                String body = (String) o;
                // The body is not parsed here; the location object as it stands is cached and
                // passed to the callback.
                loc.cache(ctx);
                ((LocationUpdater) api.callback).updateLocation(loc);

                GeofenceManager gm = GeofenceManager.getInstance(ctx);
                GeofenceRecord.Builder builder = new GeofenceRecord.Builder();
                // The geofence request id is the location uid, tying the geofence to its location.
                builder.requestId = loc.uid;
                double lat = loc.lat;
                double lon = loc.lng;
                // The radius is at least 200: an accuracy of 50 gives 200, and an accuracy of 350
                // gives 350.
                float radius = (float) Math.max(loc.getAccuracy().doubleValue(), 200.0);
                builder.regionType = 1;
                builder.latitude = lat;
                builder.longitude = lon;
                builder.radius = radius;
                builder.expirationDuration = -1L;
                builder.transitionTypes = 3;
                GeofenceRecord gf = builder.build();
                gm.addGeofence(new GeofenceRequest(ctx, gf));
                break;
            }
            case 2: {
                LocationApi api = (LocationApi) first;
                Location loc = (Location) second;
                String body = (String) o;
                loc.cache(ctx);
                ((LocationUpdater) api.callback).updateLocation(loc);
                break;
            }
            default: {
                BitmapLoader loader = (BitmapLoader) first;
                Room room = (Room) second;
                String body = (String) o;
                // ActionTask type 4 gets the loader, room and context on its own thread; the
                // response body is not passed on.
                new Thread(new ActionTask(loader, room, ctx, 4)).start();
                break;
            }
        }
    }
}
