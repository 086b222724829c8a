/*
 * Failure callback for "DEVICE_NOSTATUS_ACTION", which DeviceThermostatRequest uses. The inherited
 * handling runs first; then the error code and raw network response go into element 0 of the
 * shared array, and one waiting thread is notified.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceNoStatusActionErrorListener extends ApiRequest {

    /**
     * The array is held by reference, so the code that created it sees the write made below.
     */
    public final Pair[] results;

    public DeviceNoStatusActionErrorListener(Context context, Pair[] results) {
        super(context, "DEVICE_NOSTATUS_ACTION");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
