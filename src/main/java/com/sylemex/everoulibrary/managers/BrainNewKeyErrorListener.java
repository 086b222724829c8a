/*
 * The error side of the new brain key request: on a Volley error it runs the base ApiRequest
 * handling, then stores (error code, network response) in the shared one-slot array and notifies,
 * waking the thread blocked in DeviceManager.requestNewBrainKey.
 */
package com.sylemex.everoulibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class BrainNewKeyErrorListener extends ApiRequest {
    private final Pair[] pairs;

    public BrainNewKeyErrorListener(Context context, Pair[] pairs) {
        super(context, "BRAIN_NEW_KEY");
        this.pairs = pairs;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        synchronized (pairs) {
            Integer errorCode = getErrorCode(error);
            // Volley leaves networkResponse null when no response arrived, so the stored body can
            // be null.
            pairs[0] = new Pair<>(errorCode, error.networkResponse);
            pairs.notify();
        }
    }
}
