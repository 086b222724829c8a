/*
 * Error callback for "SUBSCRIPTION_LIST". It calls the inherited handler, then places the error
 * code and network response in element 0 of the shared array and notifies one thread waiting on
 * it.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class SubscriptionListErrorListener extends ApiRequest {

    /**
     * This is the result slot and the lock at once; it needs at least one element.
     */
    public final Pair[] results;

    public SubscriptionListErrorListener(Context context, Pair[] results) {
        super(context, "SUBSCRIPTION_LIST");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
