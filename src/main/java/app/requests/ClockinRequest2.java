/*
 * Sends a POST whose single parameter is a location uid, with the authorization header built from
 * the clock-in manager's context.
 */
package app.requests;

import com.android.volley.Response;

import com.sylemex.sentiolibrary.managers.ClockinManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

public final class ClockinRequest2 extends StringRequest {
    public final ClockinManager manager;
    public final String locUid;

    public ClockinRequest2(
            ClockinManager clockinManager,
            String url,
            Response.Listener listener,
            ClockinsPairErrorListener errorListener,
            String locUid) {
        super(Method.POST, url, listener, errorListener);
        this.manager = clockinManager;
        this.locUid = locUid;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // A fresh map is built on each call, and HeaderUtils fills its Authorization entry,
        // starting from a Basic prefix.
        HeaderUtils.putAuthHeader(this.manager.context, new StringBuilder("Basic "), hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // A null locUid is still put, which gives a loc_uid entry with a null value.
        hashMap.put("loc_uid", this.locUid);
        return hashMap;
    }
}
