/*
 * The error side of the origin key update: after the base ApiRequest handling, it stores (error
 * code, network response) in the shared one-slot array and notifies, waking
 * DeviceManager.updateOriginKey. checkUpdateResponse then reads the pair.
 */
package com.sylemex.everoulibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceOriginKeyUpdateErrorListener extends ApiRequest {
    private final Pair[] pairs;

    public DeviceOriginKeyUpdateErrorListener(Context context, Pair[] pairs) {
        super(context, "DEVICE_ORIGIN_KEY_UPDATE");
        this.pairs = pairs;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        synchronized (pairs) {
            Integer errorCode = getErrorCode(error);
            pairs[0] = new Pair<>(errorCode, error.networkResponse);
            pairs.notify();
        }
    }
}
