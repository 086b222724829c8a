/*
 * Error side of the update call: after the base ApiRequest handling, it puts the errorCode value
 * and the network response into slot 0 of the shared array and notifies the waiting caller.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class UpdateListener extends ApiRequest {

    public final Pair[] pairs;

    public UpdateListener(Context appContext, Pair[] pairs) {
        super(appContext, "INVITATION_UPDATE");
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
