/*
 * Volley error handler for a mode-change request, tagged DEVICE_NOSTATUS_ACTION for the base
 * ApiRequest. When the error carries no HTTP response it retries the same mode over BLE on a new
 * thread; when the server did answer, it reports 999 through the shared result array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ModeErrorHandler extends ApiRequest {
    public final Device device;
    public final int mode;
    public final int[] result;

    public ModeErrorHandler(final Device device, final Context context, final int mode, final int[] result) {
        super(context, "DEVICE_NOSTATUS_ACTION");
        this.device = device;
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        super.onErrorResponse(error);
        // Without a network response, fall back to setting the mode over BLE.
        if (error.networkResponse == null) {
            (new Thread(new ModeRetryRunnable(this))).start();
        } else {
            new String(error.networkResponse.data);
            synchronized (this.result) {
                this.result[0] = 999;
                this.result.notify();
            }
        }
    }
}
