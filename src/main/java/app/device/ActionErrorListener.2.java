package app.device;

import android.content.Context;

import api.ApiRequest;
import com.android.volley.VolleyError;

/**
 * Records the value 999 on a request error and wakes the thread waiting in enableViaApi.
 */
public final class ActionErrorListener extends ApiRequest {

    private final int[] results;

    public ActionErrorListener(Context context, final int[] results) {
        super(context, "DEVICE_ACTION");
        this.results = results;
    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);
        // Must lock the same array the waiter uses, otherwise notify throws
        // IllegalMonitorStateException.
        synchronized(this.results) {
            this.results[0] = 999;
            this.results.notify();
        }
    }
}
