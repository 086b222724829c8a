/*
 * Failure callback for "SUBSCRIPTION_UPDATE", taken by SubscriptionPostRequest. After the
 * inherited handling, it writes the error code and network response into the first slot of the
 * shared array and notifies a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class SubscriptionUpdateErrorListener extends ApiRequest {

    public final Pair[] results;

    public SubscriptionUpdateErrorListener(Context context, Pair[] results) {
        super(context, "SUBSCRIPTION_UPDATE");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            // notify must run while holding the array's monitor, and it wakes at most one thread
            // waiting on it.
            pairs.notify();
        }
    }
}
