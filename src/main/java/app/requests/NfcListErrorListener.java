/*
 * Records a failure of the request named NFC_LIST in slot 0 of a shared Pair array, then notifies
 * a thread waiting on it.
 */
package app.requests;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class NfcListErrorListener extends ApiRequest {
    public final Pair[] result;

    public NfcListErrorListener(Context context, Pair[] pairs) {
        super(context, "NFC_LIST");
        this.result = pairs;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Hand the error to the thread waiting on the result array.
        synchronized (this.result) {
            // The result array must have at least one slot.
            this.result[0] = new Pair(this.parseError(error), error.networkResponse);
            this.result.notify();
        }
    }
}
