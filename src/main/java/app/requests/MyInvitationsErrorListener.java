/*
 * Error callback for "INVITATION_MY_INVITATIONS", taken by InvitationMyInvitationsRequest. It runs
 * the inherited handling, then stores the error code and network response in the first slot of the
 * shared array and wakes a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class MyInvitationsErrorListener extends ApiRequest {

    public final Pair[] results;

    public MyInvitationsErrorListener(Context context, Pair[] results) {
        super(context, "INVITATION_MY_INVITATIONS");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // Calling notify requires holding this monitor, or Java throws
            // IllegalMonitorStateException.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
