/*
 * Keeps the current location for the location settings screen and sends changes to the server.
 * Logo upload, accuracy and timezone updates each queue a request whose listener caches the result
 * and calls back into updateLocation. updateLocation stores the location and posts a DispatchTask
 * to the main thread, and showBackground sets the logo image there. The location field must be set
 * through updateLocation before the upload and update methods run, since they read it without a
 * null check.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.sentiolibrary.models.Location;

import api.ApiRequest;
import util.ResponseParser;
import app.zalnovel.tasks.DispatchTask;
import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class LocationUpdater implements LocationCallback {
    public final ActivityHost callback;
    public final LocationApi helper;
    public Location location;

    public LocationUpdater(ActivityHost callback) {
        this.callback = callback;
        // The helper receives this updater; listeners elsewhere cast the helper's callback to
        // LocationUpdater.
        helper = new LocationApi(this);
    }

    public final void uploadLogo(final Bitmap bitmap) {
        // callback must be a Context, or this cast throws.
        final Context context = (Context) callback;
        final Location loc = location;
        final LocationApi api = helper;
        // The logo endpoint ends with the location uid, so uploads go to the current location.
        final String url = context.getString(R.string.api_url) + "/api/1.0/location/customization/upload/logo/" + loc.uid;
        final String key = "LOCATION_CUSTOMIZATION_UPLOAD_BACKGROUND";

        AuthBitmapRequest request = new AuthBitmapRequest(bitmap, url,
            new LocationCustomizationListener(api, loc, context, bitmap),
            new ApiRequest(context, key),
            context
        );
        ZalnovelAPP.instance.enqueue(request);
    }

    public final void updateAccuracy(double accuracy) {
        // Accuracy is set on the stored location before the request, so the location handed to the
        // request and later cached already has it; response handler type 1 also uses it for the
        // geofence radius, and errors go to a silent listener.
        location.accuracy = accuracy;
        final Context context = (Context) callback;
        final Location loc = location;
        final LocationApi api = helper;
        final String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/update");

        LocationParamsRequest request = new LocationParamsRequest(url,
            new LocationResponseHandler(api, loc, context, 1),
            new android.support.v4.media.SilentErrorListener(),
            context,
            loc
        );
        ZalnovelAPP.instance.enqueue(request);
    }

    public final void updateTimezone(String timezone) {
        final Location loc = location;
        // The timezone is set on the stored location first; LocationCacheCallback handles the
        // response and ResponseParser handles errors.
        loc.timezone = timezone;
        final Context context = (Context) callback;
        final LocationApi api = helper;
        final String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/update");

        TimezoneRequest request = new TimezoneRequest(url,
            new LocationCacheCallback(api, loc, context),
            new ResponseParser(),
            context,
            loc
        );
        ZalnovelAPP.instance.enqueue(request);
    }

    public final void updateLocation(Location loc) {
        // Stores the location before posting, so later update calls use it; the DispatchTask with
        // code 10 runs on the main thread with this updater and the location.
        location = loc;
        new Handler(Looper.getMainLooper()).post(new DispatchTask(10, this, loc));
    }

    public final void showBackground(Bitmap bitmap) {
        // callback must be a LocationSettingsActivity here; the image is set on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> ((LocationSettingsActivity) callback).logoImage.setImageBitmap(bitmap));
    }
}
