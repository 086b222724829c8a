package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

/**
 * Records the failure status and body in the shared slot and wakes the thread waiting in
 * fetchLocationInfo.
 */
public final class LocationInfoListener extends ApiRequest {
    public LocationInfoListener(Context context, Pair[] output) {
        super(context, "LOCATION_INFO");
        this.responses = output;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        synchronized (responses) {
            // The Volley network response is stored as the payload; parseInfoResponse reads the
            // error_info of its body.
            responses[0] = new Pair<>(getStatusCode(error), error.networkResponse);
            responses.notify();
        }
    }

    public final Pair[] responses;
}
