/*
 * Handles errors from the card update request. It forwards the VolleyError to the update callback
 * and, unlike the fetch listener, skips the base onError.
 */
package app.data;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;
import app.invitation.ui.CardUpdateCallback;

public final class NfcCardUpdateErrorListener extends ApiRequest {
    public final ResultHandler callback;

    public NfcCardUpdateErrorListener(Context context, CardUpdateCallback cb) {
        super(context, "NFC_CARD_UPDATE");
        callback = cb;
    }

    @Override
    public final void onError(VolleyError error) {
        // With a null callback the error is dropped.
        if (callback != null) {
            callback.handleResponse(error);
        }
    }
}
