/*
 * Error handler for requests tagged "USER_POSITION" that forwards any Volley error to the callback
 * given at construction.
 */
package app.data;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;
import geofence.NoOpCallback;

public final class UserPositionErrorListener extends ApiRequest {
    public UserPositionErrorListener(Context context, NoOpCallback caller) {
        super(context, "USER_POSITION");
        listener = caller;
    }

    public final ResultHandler listener;

    @Override
    public final void onError(VolleyError error) {
        // With a null callback, errors are dropped without any action.
        final ResultHandler listener = this.listener;
        if(listener != null) {
            listener.handleResponse(error);
        }
    }
}
