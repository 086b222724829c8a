package app.utilities;

import android.graphics.Bitmap;

import api.ApiRequest;

import java.io.ByteArrayOutputStream;

/**
 * Request that sends a bitmap as a JPEG body and delivers the response body as a string.
 */
public class ImageUploadRequest extends e4.j {
    public final e4.l_2.b_2<String> listener;
    public final Bitmap bitmap;

    public ImageUploadRequest(Bitmap bitmap, String url, e4.l_2.b_2<String> listener,
                              ApiRequest.ApiErrorListener errorListener) {
        // Method 2 is passed to the superclass as the request method.
        this(2, bitmap, url, listener, errorListener);
    }

    public ImageUploadRequest(int method, Bitmap bitmap, String url, e4.l_2.b_2<String> listener, ApiRequest.ApiErrorListener errorListener) {
        super(method, url, errorListener);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public final void deliverResponse(Object response) {
        listener.onResponse((String) response);
    }

    @Override
    public final e4.l_2<String> parseNetworkResponse(e4.i_2 response) {
        String parsed;
        // Decoded with the platform default charset, not one taken from the response headers.
        parsed = new String(response.a);
        return new e4.l_2<>(parsed, f4.e_2.a(response));
    }

    @Override
    public final String getBodyContentType() {
        // Must match the body built below, which is always JPEG.
        return "image/jpeg";
    }

    @Override
    public final byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG, and the body is built again on every call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }
}
