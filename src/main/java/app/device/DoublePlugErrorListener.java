/*
 * Handles a failed device action request: after the base error handling it writes the 999 failure
 * value and wakes the thread waiting in setStateViaApi before its 30 s timeout.
 */
package app.device;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DoublePlugErrorListener extends ApiRequest {

    private final int[] results;

    public DoublePlugErrorListener(Context context, int[] result) {
        super(context, "DEVICE_ACTION");
        this.results = result;
    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);

        synchronized (this.results) {
            this.results[0] = 999;
            this.results.notify();
        }
    }
}
