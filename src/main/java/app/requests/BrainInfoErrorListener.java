package app.requests;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;

import com.android.volley.VolleyError;

/**
 * Error side of the brain info call, writing into a shared one-slot result array.
 */
public final class BrainInfoErrorListener extends ApiRequest {
    /**
     * Shared with the caller and used as the monitor; slot 0 must exist or the write throws.
     */
    public final Pair[] result;

    public BrainInfoErrorListener(Context context, Pair[] result) {
        super(context, "BRAIN_INFO");
        this.result = result;
    }

    @Override
    public final void onError(VolleyError volleyError) {
        super.onError(volleyError);
        // Hand the error over to the thread waiting on the result array
        synchronized (this.result) {
            // Slot 0 holds the parsed error paired with the error's network response.
            this.result[0] = new Pair<>(parseError(volleyError), volleyError.networkResponse);
            // If no thread is waiting yet, this notify is lost, so a waiter must check slot 0
            // before waiting.
            this.result.notify();
        }
    }
}
