/*
 * Sends a Volley request whose body is the given bitmap compressed to JPEG; the reply is read as
 * text and passed to the listener on delivery. The short constructor uses method 2, which is PUT
 * in Volley's Request.Method.
 */
package app.utilities;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;

/**
 * Request that sends a bitmap as a JPEG body and delivers the response body as a string.
 */
public class ImageUploadRequest extends Request<String> {
    public final Response.Listener<String> listener;
    public final Bitmap bitmap;

    public ImageUploadRequest(Bitmap bitmap, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        this(2, bitmap, url, listener, errorListener);
    }

    public ImageUploadRequest(int method, Bitmap bitmap, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public final Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // The bytes are decoded with the platform default charset, not a charset from the response
        // headers.
        parsed = new String(response.data);
        // The cache entry is built from the response headers, so Volley may cache the reply.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public final String getBodyContentType() {
        return "image/jpeg";
    }

    @Override
    public final byte[] getBody() {
        // Compression at quality 100 runs each time Volley asks for the body, so the bitmap must
        // not be recycled before the request is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }
}
