/*
 * Extends the image upload request so that each upload carries an Authorization header built by
 * HeaderUtils from the stored context. The bitmap, URL, callback and request object go straight to
 * the superclass.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;

import api.ApiRequest;
import util.HeaderUtils;
import app.callbacks.VideoViewCallback;
import app.utilities.ImageUploadRequest;

import java.util.HashMap;
import java.util.Map;

public final class BitmapUploadRequest extends ImageUploadRequest {
    public final Context appContext;

    public BitmapUploadRequest(Bitmap bitmap, String url, VideoViewCallback videoViewCallback, ApiRequest apiRequest, Context context) {
        super(bitmap, url, videoViewCallback, apiRequest);
        this.appContext = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A new map is built on each call, and the builder is seeded with the Basic prefix. The
        // map holds only what putAuthorization stores under the Authorization key.
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
