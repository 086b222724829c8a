/*
 * Volley error handling that runs the base handling first, then reports the failure to the
 * callback as one parsed ApiResult.
 */
package api;

import android.content.Context;

import com.android.volley.VolleyError;

import app.data.ApiRequest;

import java.util.Collections;

public final class ErrorCallback extends api.ApiRequest {
    public final ResultCallback callback;

    public ErrorCallback(Context context, ApiRequest r, ResultWaiter callback) {
        super(context, r);
        this.callback = callback;
    }

    @Override
    public final void handleError(VolleyError e) {
        super.handleError(e);
        if (callback != null) {
            ApiResult result = ApiResult.parse(e);
            // ApiResult.parse leaves request unset, so it is attached here for later dispatch.
            result.request = request;
            callback.onResult(Collections.singletonList(result));
        }
    }
}
