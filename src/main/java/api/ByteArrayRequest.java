package api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Makes a basic GET request and returns the response as a byte array.
 */
public class ByteArrayRequest extends Request<byte[]> {
    /**
     * Volley's request cache is disabled in the constructor, so every request fetches the bytes
     * fresh.
     */
    public final Response.Listener<byte[]> listener;

    /**
     * Creates a new GET request.
     *
     * @param url URL to fetch the bytes at
     * @param listener Listener to receive the byte array response
     * @param errorListener Listener to receive errors
     */
    public ByteArrayRequest(String url, final Response.Listener<byte[]> listener,
                            final Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Each firmware download is always fetched from the network; Volley's cache is never read
        // or written for it.
        setShouldCache(false);
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    public final Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        byte[] bytes = response.data;
        // Cache headers are still parsed so the Response carries them, even though caching is off.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(bytes, entry);
    }
}
