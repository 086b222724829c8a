/*
 * Volley string request that always decodes the response body as UTF-8, ignoring any charset named
 * in the response headers, and keeps the cache entry Volley derives from those headers.
 */
package api;

import android.content.Context;

import app.data.ApiRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Takes the HTTP method from the ApiRequest and the URL it builds with the given context.
     */
    public StringRequest(Context context, ApiRequest request, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(request.method, request.buildUrl(context),  listener, errorListener);
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // Bytes that are not valid UTF-8 become replacement characters rather than raising an
        // error.
        parsed = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
