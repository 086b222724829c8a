/*
 * Volley calls onResponse with the downloaded body, and a non-null callback gets it through
 * onSuccess.
 */
package app.firmware;

import com.android.volley.Response;

import api.ResultHandler;

/** Hands the downloaded firmware bytes to the callback. */
public final class ByteResponseListener implements Response.Listener<byte[]> {
    public final ResultHandler callback;

    public ByteResponseListener(ResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(byte[] response) {
        // With no callback the bytes are dropped.
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
