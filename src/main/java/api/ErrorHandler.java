/*
 * Abstract base for named error handlers, which RequestQueue looks up by a request's nonce and
 * then invokes.
 */
package api;

import android.content.Context;

import app.data.ApiRequest;

public abstract class ErrorHandler {
    public final Context context;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    public abstract void onRetry(ApiRequest request, int errorCode);

    public abstract void onOffline(ApiRequest request);
}
