/*
 * Fetches a list as response text through an authenticated GET. Its credentials are drawn from the
 * user session manager's appContext each time headers are requested.
 */
package app.requests;

import app.callback.ResponseHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import api.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET with no parameters. Errors are routed to a FeaturedBannerErrorListener, which stores the parsed
 * error for a waiter.
 */
public final class ManagerListRequest extends StringRequest {

    public final UserSessionManager manager;

    /**
     * The listener types are fixed here: a ResponseHandler for success and a
     * FeaturedBannerErrorListener for failure.
     */
    public ManagerListRequest(UserSessionManager manager, String url, ResponseHandler responseListener, FeaturedBannerErrorListener errorListener) {
        super(Method.GET, url, responseListener, errorListener);
        this.manager = manager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A fresh map is used, holding only what putAuthHeader adds.
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        HeaderUtils.putAuthHeader(manager.appContext, builder, headers, "Authorization");
        return headers;
    }
}
