/*
 * Error callback for reservation creation. It places a Pair of the parsed error and the network
 * response in the first slot of the shared array, then notifies one thread waiting on that array.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ReservationCreateErrorListener extends ApiRequest {

    public final Pair[] results;

    public ReservationCreateErrorListener(Context context, Pair[] pairs) {
        super(context, "RESERVATION_CREATE");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // The write happens under the array's lock, so a waiter that wakes and re-locks sees
            // the stored pair.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
