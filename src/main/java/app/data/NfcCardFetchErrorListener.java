/*
 * Handles errors from the card info fetch. It runs the base error handling first, then passes the
 * VolleyError to the card fetch callback if one was given.
 */
package app.data;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;
import app.invitation.ui.CardFetchCallback;

public final class NfcCardFetchErrorListener extends ApiRequest {
    public final ResultHandler callback;

    public NfcCardFetchErrorListener(Context context, CardFetchCallback cb) {
        super(context, "NFC_CARD_INFO");
        callback = cb;
    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);
        if (callback != null) {
            callback.handleResponse(error);
        }
    }
}
