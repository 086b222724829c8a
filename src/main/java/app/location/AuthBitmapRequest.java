/*
 * Uploads a bitmap through the inherited image upload request, and on every header lookup returns
 * a fresh map with only a Basic Authorization header built from the stored context.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;

import api.ApiRequest;
import util.HeaderUtils;
import app.utilities.ImageUploadRequest;

import java.util.HashMap;
import java.util.Map;

public final class AuthBitmapRequest extends ImageUploadRequest {

    public final Context context;

    public AuthBitmapRequest(Bitmap bitmap, String url, LocationCustomizationListener readBitmapListener, ApiRequest apiRequest, Context context) {
        super(bitmap, url, readBitmapListener, apiRequest);
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The builder already holds the "Basic " prefix; HeaderUtils gets the builder, the empty
        // map and the header name, and fills in the header entry.
        StringBuilder sb = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(context, sb, headers, "Authorization");
        return headers;
    }
}
