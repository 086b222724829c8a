/*
 * Volley error callback for a device action: after the base ApiRequest handling, it writes the
 * failure value into the shared reply array and wakes the thread waiting on it.
 */
package app.device;

import android.content.Context;

import api.ApiRequest;

import com.android.volley.VolleyError;

/**
 * Error listener for actions over devices
 *
 */
public final class ActionErrorListener extends ApiRequest {

    private final int[] reply;

    public ActionErrorListener(Context ctx, final int[] reply) {
        super(ctx, "DEVICE_ACTION");
        this.reply = reply;
    }

    @Override
    public final void onError(final VolleyError volleyError) {
        super.onError(volleyError);
        // Fracaso conocido
        synchronized (reply) {
            // 999 is the value actionViaApi starts with, so the waiting thread reads this as
            // failure.
            reply[0] = 999;
            reply.notify();
        }
    }
}
