/*
 * Error callback for "DEVICE_ACTION" requests; DeviceToggleRequest takes it as its error listener.
 * After the inherited handling, it stores the error code and network response in the first slot of
 * the shared array and wakes a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceActionRequest extends ApiRequest {

    public final Pair[] results;

    public DeviceActionRequest(Context context, Pair[] results) {
        super(context, "DEVICE_ACTION");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            // notify must run while holding the array's monitor, or Java throws
            // IllegalMonitorStateException. It wakes at most one thread waiting on this array.
            pairs.notify();
        }
    }
}
