/*
 * Failure callback for "PAYMENTS_METHODS_DELETE", taken by PaymentMethodDeleteJsonRequest. It
 * calls the inherited handler, then puts the error code and network response at index 0 of the
 * shared array and notifies one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class PaymentMethodDeleteErrorListener extends ApiRequest {

    public final Pair[] results;

    public PaymentMethodDeleteErrorListener(Context context, Pair[] results) {
        super(context, "PAYMENTS_METHODS_DELETE");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // The write happens under the same monitor that notify needs, so the woken thread sees
            // the new pair.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
