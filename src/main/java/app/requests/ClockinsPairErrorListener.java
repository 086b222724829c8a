package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

/**
 * Same "CLOCKINS" name as ClockinsErrorListener; on failure it writes the error pair into the shared
 * slot.
 */
public final class ClockinsPairErrorListener extends ApiRequest {

    /**
     * Shared with the waiting caller and used as its lock; a zero-length array makes the write
     * throw.
     */
    public final Pair[] results;

    public ClockinsPairErrorListener(Context context, Pair[] results) {
        super(context, "CLOCKINS");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The base handler runs first; only then is the failure stored and the caller woken.
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // The write and notify happen under one lock, so the waiter wakes with slot 0 already
            // set.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
