/*
 * Error handler tagged "DEVICE_NOSTATUS_ACTION". After the base ApiRequest handling, it sets
 * statusResult[0] to 999 and notifies one thread waiting on that array's monitor.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class NoStatusActionRequest extends ApiRequest {
    public final int[] statusResult;

    public NoStatusActionRequest(Context context, int[] statusResult) {
        super(context, "DEVICE_NOSTATUS_ACTION");
        this.statusResult = statusResult;
    }
    @Override
    public final void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);

        synchronized (statusResult) {
            statusResult[0] = 999;
            statusResult.notify();
        }
    }
}
