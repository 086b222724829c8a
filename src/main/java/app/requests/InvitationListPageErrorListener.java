/*
 * Stores a failure of the request named INVITATION_LIST in slot 0 of a shared Pair array and wakes
 * a thread waiting on that array.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationListPageErrorListener extends ApiRequest {
    public final Pair[] result;

    public InvitationListPageErrorListener(Context context, Pair[] pairs) {
        super(context, "INVITATION_LIST");
        this.result = pairs;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Base error handling runs first, and the waiter then sees the parsed error and the
        // network response together.
        super.onErrorResponse(error);
        // Hand the error to the thread waiting on the result array.
        synchronized (this.result) {
            this.result[0] = new Pair(this.parseError(error), error.networkResponse);
            this.result.notify();
        }
    }
}
