/*
 * Reports a failure of the request named INVITATION_GROUP_ASSOCIATE by putting it into slot 0 of a
 * shared Pair array and notifying the waiting thread.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class InvitationGroupAssociateErrorListener extends ApiRequest {
    public final Pair[] result;

    public InvitationGroupAssociateErrorListener(Context context, Pair[] pairs) {
        super(context, "INVITATION_GROUP_ASSOCIATE");
        this.result = pairs;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Hand the error to the thread waiting on the result array.
        synchronized (this.result) {
            // The pair holds the parsed error first and the raw network response second, and the
            // response may be null.
            this.result[0] = new Pair(this.parseError(error), error.networkResponse);
            this.result.notify();
        }
    }
}
