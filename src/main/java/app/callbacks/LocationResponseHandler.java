/*
 * On a successful string response, ignores the body and starts DeviceTaskRunnable3 kind 0 on a new
 * thread, using the helper, context, key and location captured at construction.
 */
package app.callbacks;

import android.content.Context;
import android.location.Location;

import com.android.volley.Response;

public final class LocationResponseHandler implements Response.Listener<String> {
    public final DeviceActionHelper owner;
    public final Context context;
    public final String key;
    public final Location location;

    public LocationResponseHandler(DeviceActionHelper owner, Context context, String key, Location location) {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.location = location;
    }

    @Override
    public final void onResponse(String response) {
        // The fields are read into locals before the thread is created; the response string itself
        // is not passed on.
        Context context = this.context;
        String key = this.key;
        Location location = this.location;
        DeviceActionHelper helper = this.owner;
        (new Thread(new DeviceTaskRunnable3(helper, context, key, location, 0))).start();
    }
}
