/*
 * Volley error listener for the payment-method list: it stores getStatusCode's status and
 * error.networkResponse in the shared slot, then wakes the thread waiting in fetchPaymentMethods.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class PaymentsMethodsErrorListener extends ApiRequest {

    public final Pair[] results;

    public PaymentsMethodsErrorListener(final Context context, final Pair[] results) {
        super(context, "PAYMENTS_METHODS_COLLECTION");
        this.results = results;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        super.onErrorResponse(error);
        synchronized (results) {
            results[0] = new Pair<>(getStatusCode(error), error.networkResponse);
            results.notify();
        }
    }
}
