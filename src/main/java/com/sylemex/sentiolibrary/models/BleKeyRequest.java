/*
 * ApiRequest error handler tagged "DEVICE_BLE_KEY" that, after the base handling, writes 999 into
 * statusResult[0] and wakes one thread waiting on that array's monitor.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class BleKeyRequest extends ApiRequest {
    public final int[] statusResult;

    public BleKeyRequest(Context context, int[] statusResult) {
        super(context, "DEVICE_BLE_KEY");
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
