package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

/**
 * Error side of the room-configuration fetch, tagged RESERVATION_CONFIGURATION_LIST. It fills the
 * shared slot and notifies the waiting caller.
 */
public final class RoomConfigurationsErrorListener extends ApiRequest {

    public final Pair[] results;

    public RoomConfigurationsErrorListener(final Context context, final Pair[] results) {
        super(context, "RESERVATION_CONFIGURATION_LIST");
        this.results = results;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        super.onErrorResponse(error);
        synchronized (results) {
            // Stores the HTTP status with error.networkResponse as payload. The parsers only read server text
            // when that payload is ErrorResponseData.
            results[0] = new Pair<>(getStatusCode(error), error.networkResponse);
            results.notify();
        }
    }
}
