/*
 * Failure callback for "INVITATION_GROUP_CREATE", taken by InvitationGroupPostRequest. It
 * delegates to the inherited handler, then writes the error code and network response to element 0
 * of the shared array and notifies a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationGroupCreateErrorListener extends ApiRequest {

    public final Pair[] results;

    public InvitationGroupCreateErrorListener(Context context, Pair[] results) {
        super(context, "INVITATION_GROUP_CREATE");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The inherited handling finishes before the slot is written, so the waiter never wakes
        // ahead of it.
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
