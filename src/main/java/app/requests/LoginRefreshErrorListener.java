/*
 * Failure callback for "LOGIN_REFRESH". After the inherited handling, it writes the error code and
 * network response into element 0 of the shared array and notifies a thread waiting on that array.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class LoginRefreshErrorListener extends ApiRequest {

    /**
     * The array needs at least one element; an empty one makes onErrorResponse throw
     * ArrayIndexOutOfBoundsException after the inherited handling.
     */
    public final Pair[] results;

    public LoginRefreshErrorListener(Context context, Pair[] results) {
        super(context, "LOGIN_REFRESH");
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
