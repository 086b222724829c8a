/*
 * Turns the outcome of an API task into a boolean result. A failed request reports an exception,
 * an error response reports false, and the cacheLocationResponse path reports true.
 */
package app.data;

import android.content.Context;

import api.ResultHandler;
import api.ZalnovelApiTask;

import com.sylemex.sentiolibrary.models.BooleanResultCallback;

public final class ZalnovelConnectionListener extends ZalnovelApiTask {
    public final ResultHandler callback;

    public ZalnovelConnectionListener(Context context, BooleanResultCallback cb) {
        super(context);
        callback = cb;
    }

    @Override
    public final void onRequestFailed() {
        Exception e = new Exception("Connection failed");
        // callback is used without a null check in all three methods, so it must be non-null.
        callback.onException(e);
    }

    @Override
    public final void handleErrorResponse(String result) {
        callback.onSuccess(Boolean.FALSE);
    }

    @Override
    public final void cacheLocationResponse(String uid) {
        callback.onSuccess(Boolean.TRUE);
    }
}
