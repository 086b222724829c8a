/*
 * Routes a failed card invitation request to the landing callback. Unlike
 * NfcCardFetchErrorListener, it does not run the base onError first.
 */
package app.data;

import android.content.Context;

import com.android.volley.VolleyError;

import account.UserLandingCallback;
import api.ApiRequest;
import api.ResultHandler;

public final class CardInvitationLandingErrorListener extends ApiRequest {
    public final ResultHandler callback;

    public CardInvitationLandingErrorListener(Context context, UserLandingCallback user) {
        super(context, "CARD_INVITATION");
        callback = user;
    }

    @Override
    public final void onError(VolleyError error) {
        // With a null callback the error is dropped.
        if (callback != null) {
            callback.handleResponse(error);
        }
    }
}
