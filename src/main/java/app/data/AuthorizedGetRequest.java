/*
 * Builds an authenticated GET request. The url and listeners pass unchanged to the StringRequest
 * base, and the stored context is read only when getHeaders runs.
 */
package app.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.location.ResponseCallback;

import util.HeaderUtils;

public final class AuthorizedGetRequest extends StringRequest {
    public final Context context;
    public AuthorizedGetRequest(String url, ResponseCallback listener, NfcCardFetchErrorListener callback, Context context) {
        super(Method.GET, url, listener, callback);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap();
        StringBuilder h = new StringBuilder("Basic ");
        // HeaderUtils gets a builder that already holds the Basic prefix, and the Authorization
        // key. The header map is rebuilt on every call.
        HeaderUtils.addAuthHeader(context, h, headers, "Authorization");
        return headers;
    }
}
