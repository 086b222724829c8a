/*
 * ApiRequest whose error handler first runs the base handling. It then posts a task on the current
 * thread's Looper that, 500 ms later, sets statusResult[0] to -1 and notifies one waiter on that
 * array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ErrorDelayRequest extends ApiRequest {
    public final int[] statusResult;
    public ErrorDelayRequest(Context context, String method, int[] statusResult) {
        super(context, method);
        this.statusResult = statusResult;
    }

    @Override
    public final void onErrorResponse(VolleyError e) {
        super.onErrorResponse(e);

        // Only the notify is delayed; the base error handling above runs at once.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (statusResult) {
                    statusResult[0] = -1;
                    statusResult.notify();
                }
            }
        }, 500);
    }
}
