/*
 * A form POST (Volley method 1) for the new brain key endpoint, built by
 * DeviceManager.requestNewBrainKey. Volley calls getHeaders and getParams when it sends the
 * request. The headers carry the manager's API key as Basic authorization, read at that moment.
 * The body always holds uid, while room_uid, gen_key and packet are left out when null. The answer
 * goes to the response handler or to the BrainNewKeyErrorListener passed in.
 */
package com.sylemex.everoulibrary.managers;

import app.callback.DeviceResponseHandler;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class BrainNewKeyRequest extends StringRequest {
    private final String uid;
    private final String roomUid;
    private final String genKey;
    private final String packet;
    private final DeviceManager manager;

    public BrainNewKeyRequest(DeviceManager manager, String url, DeviceResponseHandler responseHandler,
                       BrainNewKeyErrorListener errorHandler, String uid, String roomUid,
                       String genKey, String packet) {
        super(1, url, responseHandler, errorHandler);
        this.manager = manager;
        this.uid = uid;
        this.roomUid = roomUid;
        this.genKey = genKey;
        this.packet = packet;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + manager.userInfo.apikey);
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        if (roomUid != null)
            params.put("room_uid", roomUid);
        if (genKey != null)
            params.put("gen_key", genKey);
        if (packet != null)
            params.put("packet", packet);
        return params;
    }
}
