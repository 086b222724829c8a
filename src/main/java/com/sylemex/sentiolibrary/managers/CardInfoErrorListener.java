/*
 * Volley error listener that first runs the ApiRequest error handling, then stores
 * (getErrorCode(error), error.networkResponse) in results[0] and wakes a thread waiting on the
 * same array.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

/**
 * Error side of CardManager.fetchCardInfo: records the failure and wakes the waiting thread.
 */
public final class CardInfoErrorListener extends ApiRequest {

    public final Pair[] results;

    public CardInfoErrorListener(Context context, Pair[] results) {
        super(context, "NFC_CARD_INFO");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        synchronized (results) {
            // The pair is written under the array's monitor, so the waiter sees it as soon as
            // notify wakes it.
            results[0] = new Pair<>(getErrorCode(error), error.networkResponse);
            results.notify();
        }
    }
}
