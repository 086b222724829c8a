/*
 * Failure callback for "SUBSCRIPTION_ACTIVATE", used by SubscriptionActivateJsonRequest. After the
 * inherited handling, it stores the error code and network response at index 0 of the shared array
 * and notifies a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class SubscriptionActivateErrorListener extends ApiRequest {

    public final Pair[] results;

    public SubscriptionActivateErrorListener(Context context, Pair[] results) {
        super(context, "SUBSCRIPTION_ACTIVATE");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // networkResponse can be null when no HTTP reply was received, for instance on a
            // timeout.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
