/*
 * Error callback for "PAYMENTS_CREATE_SETUP_INTENT". It runs the inherited handling, then writes
 * the error code and network response into the first element of the shared array and wakes a
 * thread waiting on it.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class PaymentsSetupIntentErrorListener extends ApiRequest {

    /**
     * The array is held by reference and must not be empty; it serves as both the slot and the
     * lock.
     */
    public final Pair[] results;

    public PaymentsSetupIntentErrorListener(Context context, Pair[] results) {
        super(context, "PAYMENTS_CREATE_SETUP_INTENT");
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
