/*
 * Reports a failed bulk invitation request to a waiting thread. It stores the parsed error with
 * the network response in the first array slot and notifies one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationBulkErrorListener extends ApiRequest {

    public final Pair[] results;

    public InvitationBulkErrorListener(Context context, Pair[] pairs) {
        super(context, "INVITATION_BULK_REQUEST");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // If several failures arrive, each overwrites slot 0, and only the latest one remains.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
