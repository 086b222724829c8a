/*
 * Builds an authenticated POST whose response text goes to the given listener and whose failures
 * go to a PromotionsPermissionsErrorListener. The headers are rebuilt from the session manager's
 * appContext each time they are asked for.
 */
package app.requests;

import com.android.volley.Response;

import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import api.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class AccountRequest extends StringRequest {

    public final UserSessionManager manager;

    public AccountRequest (UserSessionManager manager, String url, Response.Listener responseListener, PromotionsPermissionsErrorListener errorListener) {
        super(Method.POST, url, responseListener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A fresh map is made on each call, so it holds only what putAuthHeader puts in it. The
        // "Basic " prefix is handed over for it to build on.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(manager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
