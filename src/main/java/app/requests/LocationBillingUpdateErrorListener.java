/*
 * Hands a failed billing update to the thread waiting on the shared Pair array. It stores the
 * parsed error and the raw network response in slot 0, then wakes one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class LocationBillingUpdateErrorListener extends ApiRequest {

    public final Pair[] results;

    public LocationBillingUpdateErrorListener(Context context, Pair[] pairs) {
        super(context, "LOCATION_BILLING_UPDATE");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // In Volley, networkResponse is null when no HTTP reply came back, so the second
            // element of the pair can be null.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
