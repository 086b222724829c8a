/*
 * Error callback for "INVITATION_GROUP_LIST". After the inherited handling, it places the error
 * code and network response in the first element of the shared array and wakes a thread waiting on
 * it.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationGroupListErrorListener extends ApiRequest {

    /**
     * This array is the result slot and the monitor at once, and it must not be empty.
     */
    public final Pair[] results;

    public InvitationGroupListErrorListener(Context context, Pair[] results) {
        super(context, "INVITATION_GROUP_LIST");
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
