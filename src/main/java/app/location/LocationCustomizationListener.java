/*
 * Volley listener for the logo upload response: it parses the returned customization JSON into the
 * location, caches it and tells the callback, then shows the uploaded bitmap.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;

import com.sylemex.sentiolibrary.models.Location;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCustomizationListener implements Response.Listener {
    public final LocationApi helper;
    public final Location location;
    public final Context context;
    public final Bitmap bitmap;

    public LocationCustomizationListener(LocationApi api, Location loc, Context context, Bitmap bmp) {
        this.helper = api;
        this.location = loc;
        this.context = context;
        this.bitmap = bmp;
    }

    @Override
    public final void onResponse(Object o) {
        Location loc = this.location;
        Context context = this.context;
        String response = (String) o;
        // The helper's callback is cast to LocationUpdater below, so any other callback type
        // throws ClassCastException.
        LocationCallback callback = this.helper.callback;
        try {
            JSONObject json = new JSONObject(response);
            loc.parseCustomization(json);
            loc.cache(context);
            ((LocationUpdater) callback).updateLocation(loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((LocationUpdater) callback).showBackground(bitmap);
    }
}
