/*
 * Error callback for "INVITATION_LIST", which InvitationListFetchRequest takes. It runs the
 * inherited handling, then stores the error code and network response at index 0 of the shared
 * array and notifies a waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationListErrorListener extends ApiRequest {

    public final Pair[] results;

    public InvitationListErrorListener(Context context, Pair[] results) {
        super(context, "INVITATION_LIST");
        this.results = results;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        Pair[] pairs = this.results;
        // Store the failure in the shared slot and wake the waiting caller.
        synchronized (pairs) {
            // The second element can be null when the failure carried no HTTP response.
            pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
            pairs.notify();
        }
    }
}
