package app.requests;

import com.android.volley.Response;
import com.sylemex.sentiolibrary.managers.CardManager;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

/**
 * GET that asks which kind of card a code belongs to (code/type?code=...); the text answer goes to
 * the listener. Only the Basic Authorization header is added.
 */
public final class CardRequest extends StringRequest {
    public final CardManager manager;

    public CardRequest(CardManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // No body argument. The answer reaches the listener as raw text.
        super(Method.GET, url, listener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map on each send, holding only Authorization. Its value starts "Basic ";
        // HeaderUtils completes it from manager.context.
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(manager.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }
}
