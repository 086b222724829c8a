/*
 * Authenticated Volley GET that hands the parsed JSONArray to the given listener. Within this
 * class the manager is used only to supply its context to the Authorization header.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.ClockinManager;

import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches an array with method code 0 and a null body; errors go to ClockinsErrorListener.
 */
public final class ClockinRequest extends JsonArrayRequest {

    public final ClockinManager clockinManager;

    public ClockinRequest(ClockinManager manager, String url, Response.Listener listener, ClockinsErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.clockinManager = manager;
    }

    /**
     * Each call builds a fresh map, and the builder is seeded with the HTTP Basic scheme prefix.
     * The result holds only what HeaderUtils.appendHeader puts in.
     */
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        ClockinManager clockinManager = this.clockinManager;
        HeaderUtils.appendHeader(clockinManager.context, sb, headers, "Authorization");
        return headers;
    }
}
