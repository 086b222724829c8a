/*
 * Error listener for updateLocation: it records the status and the Volley network response in the
 * caller's one-slot array, then wakes the thread waiting on it.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class LocationUpdateListener extends ApiRequest {

    public LocationUpdateListener(Context context, Pair[] output) {
        super(context, "LOCATION_UPDATE");
        this.responses = output;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        synchronized (responses) {
            // The Volley network response is stored as the payload; checkUpdateResponse reads its
            // body.
            responses[0] = new Pair<>(getStatusCode(error), error.networkResponse);
            responses.notify();
        }
    }

    /**
     * This is the same array whose monitor updateLocation waits on.
     */
    public final Pair[] responses;
}
