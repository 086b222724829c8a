/*
 * Reports a failed device action request by setting the shared one-element state to 999, the
 * failure marker the waiting caller checks, and waking that caller.
 */
package app.device;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ActionErrorHandler extends ApiRequest {

    private final int[] state;

    public ActionErrorHandler(Context context, int[] state) {
        super(context, "DEVICE_ACTION");
        this.state = state;
    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);

        synchronized (state) {
            state[0] = 999;
            state.notify();
        }
    }
}
