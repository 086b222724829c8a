/*
 * Error callback for the featured banner call. It records a Pair of the parsed error and the
 * network response in slot 0 of the shared array, then wakes one thread waiting on it.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class FeaturedBannerErrorListener extends ApiRequest {

    public final Pair[] results;

    public FeaturedBannerErrorListener(Context context, Pair[] pairs) {
        super(context, "PROMOTIONS_FEATURED_BANNER");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // The write and the notify share one synchronized block, so the woken thread reads the
            // stored pair once it regains the lock.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
