/*
 * ApiRequest error handler that runs the base class's error handling under the given tag, then
 * passes the VolleyError to an optional ResultHandler.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;

public final class ErrorCallbackRequest extends ApiRequest {
    public final ResultHandler callback;

    public ErrorCallbackRequest(final Context context, final String tag, final ResultHandler callback) {
        super(context, tag);
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        super.onErrorResponse(error);
        if (this.callback != null) {
            this.callback.handleResponse(error);
        }
    }
}
