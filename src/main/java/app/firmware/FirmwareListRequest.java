/*
 * API request keyed "DEVICE_UPDATE_LIST" whose error path passes the VolleyError to the
 * ResultHandler's handleResponse; with a null handler the error is dropped.
 */
package app.firmware;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import api.ResultHandler;

public final class FirmwareListRequest extends ApiRequest {
    public final ResultHandler listener;

    public FirmwareListRequest(Context context, ResultHandler listHandler) {
        super(context, "DEVICE_UPDATE_LIST");
        this.listener = listHandler;
    }

    @Override // api.ApiRequest
    public final void onError(VolleyError volleyError) {
        ResultHandler resultHandler = this.listener;
        if (resultHandler != null) {
            resultHandler.handleResponse(volleyError);
        }
    }
}
