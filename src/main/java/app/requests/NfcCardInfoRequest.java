package app.requests;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;
import api.ResultHandler;

import com.android.volley.VolleyError;

/**
 * Error side of the card/nfc/info call. Built with a one-slot array it stores the server's error
 * code with the network response there and wakes the waiting thread; built with a ResultHandler
 * it hands the error to the handler to parse.
 */
public final class NfcCardInfoRequest extends ApiRequest {
    public final Pair[] result;
    public final ResultHandler handler;

    public NfcCardInfoRequest(Context context, Pair[] result) {
        super(context, "CARD_NFC_INFO");
        this.result = result;
        this.handler = null;
    }

    public NfcCardInfoRequest(Context context, ResultHandler handler) {
        super(context, "CARD_NFC_INFO");
        this.result = null;
        this.handler = handler;
    }

    @Override
    public final void onError(VolleyError volleyError) {
        super.onError(volleyError);
        if (this.handler != null) {
            this.handler.handleResponse(volleyError);
            return;
        }
        synchronized (this.result) {
            this.result[0] = new Pair<>(parseError(volleyError), volleyError.networkResponse);
            this.result.notify();
        }
    }
}
