/*
 * Failure callback for "INVITATION_GROUP_UPDATE", used by InvitationGroupUpdateJsonRequest. It
 * calls the inherited handler, then sets element 0 of the shared array to the error code and
 * network response and notifies one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationGroupUpdateErrorListener extends ApiRequest {

    public final Pair[] results;

    public InvitationGroupUpdateErrorListener(Context context, Pair[] results) {
        super(context, "INVITATION_GROUP_UPDATE");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // The write happens inside the lock, so the woken thread sees it once it reacquires
            // the monitor.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
