/*
 * Error side of the accept call: after the base ApiRequest handling, it stores the errorCode value
 * and the network response in slot 0 of the shared array under its lock and wakes the caller
 * blocked on it.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class AcceptListener extends ApiRequest {

    public final Pair[] pairs;

    public AcceptListener(final Context appContext, final Pair[] pairs) {
        super(appContext, "INVITATION_ACCEPT");
        this.pairs = pairs;
    }

    @Override
    public void onErrorResponse(final VolleyError e) {
        super.onErrorResponse(e);
        synchronized (pairs) {
            pairs[0] = new Pair(errorCode(e), e.networkResponse);
            pairs.notify();
        }
    }
}
