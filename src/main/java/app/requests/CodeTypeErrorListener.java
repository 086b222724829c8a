package app.requests;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;

import com.android.volley.VolleyError;

/**
 * Error side of the code/type call: stores the server's error code with the network response in
 * the shared one-slot array and wakes the thread waiting on it.
 */
public final class CodeTypeErrorListener extends ApiRequest {
    /**
     * Also the lock the caller waits on; it needs at least one slot.
     */
    public final Pair[] result;

    public CodeTypeErrorListener(Context context, Pair[] result) {
        super(context, "CODE_TYPE");
        this.result = result;
    }

    @Override
    public final void onError(VolleyError volleyError) {
        super.onError(volleyError);
        synchronized (this.result) {
            this.result[0] = new Pair<>(parseError(volleyError), volleyError.networkResponse);
            // Wakes one waiter only; a caller not yet waiting misses it and must check slot 0
            // first.
            this.result.notify();
        }
    }
}
