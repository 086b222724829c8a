/*
 * Error callback for the reservation list. It stores the parsed error with the network response in
 * slot 0 of the shared array and wakes one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class ReservationListErrorListener extends ApiRequest {

    public final Pair[] results;

    public ReservationListErrorListener(Context context, Pair[] pairs) {
        super(context, "RESERVATION_LIST");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // An empty array would make this write throw before notify runs, leaving the waiter
            // blocked.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
