package app.firmware;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;

/** Routes a failed firmware download to the callback (parsed like any API error). */
public final class RequestErrorListener extends ApiRequest {
    public final ResultHandler callback;

    public RequestErrorListener(Context context, ResultHandler callback) {
        super(context, "DEVICE_UPDATE_FIRMWARE");
        this.callback = callback;
    }

    /**
     * Only the error path is handled here; success goes through ByteResponseListener.
     */
    @Override
    public final void onError(VolleyError volleyError) {
        // With no callback the error is dropped. Otherwise handleResponse gets the raw VolleyError
        // to parse like any API error.
        if (callback != null) {
            callback.handleResponse(volleyError);
        }
    }
}
