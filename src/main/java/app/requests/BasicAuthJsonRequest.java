/*
 * Sends a bodiless POST through Volley's JsonObjectRequest and authenticates it with the user's
 * API key. The parsed JSON object goes to the pair listener.
 */
package app.requests;

import account.PairResponseListener;
import app.data.CursorUser;
import app.data.User;
import com.android.volley.toolbox.JsonObjectRequest;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

public final class BasicAuthJsonRequest extends JsonObjectRequest {
    public final User user;

    public BasicAuthJsonRequest(String url, PairResponseListener listener, LoginRefreshErrorListener errorListener, CursorUser cursorUser) {
        super(Request.Method.POST, url, null, listener, errorListener);
        this.user = cursorUser;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        // The key is appended as-is after "Basic ", with no encoding here; a null key gives "Basic
        // null".
        hashMap.put("Authorization", "Basic " + this.user.apikey);
        return hashMap;
    }
}
