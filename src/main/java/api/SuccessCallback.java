/*
 * Volley success listener that wraps the response body and its request in a state 2 ApiResult and
 * passes it on as a one-element list.
 */
package api;

import java.util.Collections;

import app.data.ApiRequest;

import com.android.volley.Response;

public final class SuccessCallback implements Response.Listener {

    public final ResultCallback callback;
    public final ApiRequest request;

    public SuccessCallback(ResultWaiter callback, ApiRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void onResponse(Object result) {
        // The cast requires the response to be a String.
        String string = (String) result;
        if (callback != null) {
            callback.onResult(Collections.singletonList(new ApiResult(request, string)));
        }
    }
}
