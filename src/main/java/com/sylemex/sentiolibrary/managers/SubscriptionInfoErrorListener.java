/*
 * Error callback for the request in fetchSubscriptionInfo. After the ApiRequest base handling, it
 * puts the error code and network response into the caller's one-slot array and notifies the
 * waiting thread, all inside that array's monitor.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class SubscriptionInfoErrorListener extends ApiRequest {

    //region Local parameters

    public final Pair[] m_results;

    //endregion




    //region Constructor

    public SubscriptionInfoErrorListener(Context context, Pair[] results) {
        super(context, "SUBSCRIPTION_INFO");

        m_results = results;
    }

    //endregion




    //region Override methods

    @Override public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (m_results) {
            m_results[0] = new Pair<>(getErrorCode(error), error.networkResponse);
            // notify wakes a single waiter, and each results array has only its one blocked
            // caller.
            m_results.notify();
        }
    }

    //endregion
}
