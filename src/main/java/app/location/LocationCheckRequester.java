/*
 * Sends a location check to the server by building the check endpoint URL from the API base string
 * and queueing a CheckLocationRequest on the app-wide queue.
 */
package app.location;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;

import api.ApiRequest;
import app.background.ResponseHandler;

public final class LocationCheckRequester {
    public final LocationMainView listener;

    public LocationCheckRequester(LocationMainView listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the response goes to a ResponseHandler of type 1 and errors to an
     * ApiRequest tagged LOCATION_CHECK, and listener is passed to neither.
     */
    public final void checkLocation(Context ctx, String locUid, int clear) {
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(ctx, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/check");
        ZalnovelAPP.instance.enqueue(
            new CheckLocationRequest(url,
                new ResponseHandler(1),
                new ApiRequest(ctx, "LOCATION_CHECK"),
                ctx, locUid, clear)
        );
    }
}
