/*
 * Passes the failure of an NFC list send to a waiting thread. It writes a Pair of the parsed error
 * and the network response into the shared array, then wakes one waiter.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceNfcListErrorListener extends ApiRequest {

    public final Pair[] results;

    public DeviceNfcListErrorListener(Context context, Pair[] pairs) {
        super(context, "DEVICE_NFC_LIST_SEND");
        this.results = pairs;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        synchronized (results) {
            // Only the first slot is written, so the array needs a length of at least one.
            results[0] = new Pair(parseError(error), error.networkResponse);
            results.notify();
        }
    }
}
