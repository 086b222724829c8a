/*
 * Volley error callback for requests named "BRAIN_REBOOT". It runs the inherited error handling,
 * then puts the error code and network response into element 0 of a caller-supplied array and
 * wakes a thread waiting on that array.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class BrainRebootErrorListener extends ApiRequest {

    /**
     * This is both the result slot and the lock. It needs at least one element, or the write below
     * throws ArrayIndexOutOfBoundsException.
     */
    public final Pair[] results;

    public BrainRebootErrorListener(Context context, Pair[] results) {
        super(context, "BRAIN_REBOOT");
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
