/*
 * Volley byte-array request for a firmware image, built by FirmwareInfo.fetchFirmwareUpdate. Its
 * headers are a fresh map holding only what HeaderUtils.putAuthorization adds under
 * "Authorization" from a builder seeded with "Basic ".
 */
package app.firmware;

import android.content.Context;

import api.ByteArrayRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class FirmwareUpdateRequest extends ByteArrayRequest {
    public final Context context;

    public FirmwareUpdateRequest(String url, ByteResponseListener listener, RequestErrorListener errorListener, Context context) {
        super(url, listener, errorListener);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.context, sb, headers, "Authorization");
        return headers;
    }
}
