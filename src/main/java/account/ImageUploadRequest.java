/*
 * POST request that uploads a bitmap to url, reporting success to a PairResponseListener and
 * failure to an AvatarErrorListener. It sends an Authorization header produced by HeaderUtils from
 * the stored context.
 */
package account;

import android.content.Context;
import android.graphics.Bitmap;

import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class ImageUploadRequest extends app.utilities.ImageUploadRequest {
    public final Context context;

    public ImageUploadRequest(Bitmap bitmap, String url, PairResponseListener pairResponseListener, AvatarErrorListener errorListener, Context context) {

        super(Method.POST, bitmap, url, pairResponseListener, errorListener);
        this.context = context;

    }

    public Map<String, String> getHeaders() {

        HashMap hashMap = new HashMap();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Basic ");
        // The helper receives a builder already holding "Basic ", the map and the header name;
        // only what it puts into the map is sent.
        HeaderUtils.putAuthorization(this.context, stringBuilder, hashMap, "Authorization");
        return hashMap;

    }

}
