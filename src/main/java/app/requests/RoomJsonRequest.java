/*
 * Volley POST that sends the given JSON object as its body and parses the reply as JSON. It adds a
 * Basic Authorization header built from the RoomManager's context.
 */
package app.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.sentiolibrary.managers.RoomManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import util.HeaderUtils;

/**
 * POST of a JSON body for the room calls (room/create); the JSON answer goes to the listener.
 */
public final class RoomJsonRequest extends JsonObjectRequest {
    public final RoomManager manager;

    public RoomJsonRequest(RoomManager manager, String url, JSONObject body, Response.Listener listener, Response.ErrorListener errorListener) {
        // JsonObjectRequest turns the body into the request's text, and a null body sends no
        // content.
        super(Method.POST, url, body, listener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(manager.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
