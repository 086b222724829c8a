/*
 * Handles errors from the invitation-cancel request. After the base ApiRequest handling, it tells
 * apart failures with no HTTP reply from those that got a reply, and in each case it notifies the
 * LocationNavigator held by the request's callback on the main thread.
 */
package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.Objects;

import api.ApiRequest;
import com.android.volley.NetworkResponse;

public final class InvitationCancelListener extends ApiRequest {
    public final UserAccountManager request;

    public InvitationCancelListener(UserAccountManager request, Context ctx) {
        super(ctx, "INVITATION_CANCEL");
        this.request = request;
    }

    @Override
    public final void onErrorResponse(VolleyError err) {
        super.onErrorResponse(err);
        NetworkResponse res = err.networkResponse;
        // Volley leaves networkResponse null when no HTTP reply arrived, for example on a timeout
        // or a lost connection.
        if (res == null) {
            LocationNavigator navigator = (LocationNavigator) this.request.callback;
            navigator.getClass();
            // The Handler uses the main looper, so TaskRunnable code 24 runs on the UI thread
            // whatever thread delivers this error.
            Handler handler = new Handler(Looper.getMainLooper());
            ContextHolder host = navigator.activity;
            // Throws NullPointerException here if the navigator has no activity, before anything
            // is posted.
            Objects.requireNonNull(host);
            handler.post(new app.clockin.TaskRunnable(24, host));
            return;
        }

        ((LocationNavigator) this.request.callback).postTaskOnMain();
    }
}
