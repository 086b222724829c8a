/*
 * Error listener for a trigger-delete call: on failure it fills the caller's shared one-slot array
 * and wakes the thread blocked on it.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class TriggerDeleteRequest extends ApiRequest {
    public final Pair[] pairs;

    public TriggerDeleteRequest(Context context, Pair[] pairs) {
        super(context, "TRIGGER_DELETE");
        this.pairs = pairs;
    }

    // Stores the failed response and wakes the waiting caller
    @Override
    public final void onError(VolleyError e) {
        super.onError(e);
        synchronized (this.pairs) {
            // The status comes from getStatusCode and the body stays a NetworkResponse, which
            // checkDeleteResult decodes when the code is not one it maps.
            this.pairs[0] = new Pair(Integer.valueOf(this.getStatusCode(e)), e.networkResponse);
            this.pairs.notify();
        }

    }
}
