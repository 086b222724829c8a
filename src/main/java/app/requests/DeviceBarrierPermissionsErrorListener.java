/*
 * Error callback that hands a failure to a thread blocked on a shared Pair array. It stores the
 * parsed error and the raw network response in the first slot, then wakes one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceBarrierPermissionsErrorListener extends ApiRequest {

    public final Pair[] results;

    public DeviceBarrierPermissionsErrorListener(Context context, Pair[] pairs) {
        super(context, "DEVICE_BARRIER_PERMISSIONS");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // The array needs at least one slot. In Volley, networkResponse is null when no HTTP
            // reply arrived, for example on a timeout.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
