/*
 * Error side of fetchSat: it skips the base ApiRequest handler and only stores the errorCode value
 * and the network response in slot 0 of the shared array, then wakes the waiting caller.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class SatListener extends ApiRequest {

    public final Pair[] pairs;

    public SatListener(Context appContext, Pair[] pairs) {
        super(appContext, "INVITATION_SAT");
        this.pairs = pairs;
    }

    @Override
    public void onErrorResponse(final VolleyError e) {
        synchronized (pairs) {
            pairs[0] = new Pair(errorCode(e), e.networkResponse);
            pairs.notify();
        }
    }
}
