/*
 * Error callback for the reservation-removal request. After the base ApiRequest handling, it
 * stores the error code and the network response as a pair in the caller's one-slot array and
 * wakes the thread waiting on that array.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ReservationRemoveErrorListener extends ApiRequest {

    //region Local parameters

    public final Pair[] m_results;

    //endregion




    //region Constructor

    public ReservationRemoveErrorListener(Context context, Pair[] results) {
        super(context, "RESERVATION_REMOVE");

        m_results = results;
    }

    //endregion




    //region Override methods

    @Override public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (m_results) {
            // error.networkResponse can be null, and the check methods then treat the reply as
            // having no error body.
            m_results[0] = new Pair<>(getErrorCode(error), error.networkResponse);
            m_results.notify();
        }
    }

    //endregion
}
