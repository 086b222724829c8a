/*
 * Error listener that first runs the base ApiRequest handling, then stores the status code and
 * Volley's network response as pairs[0] under the array's lock and notifies a thread waiting on
 * that array.
 */
package account;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;

import com.android.volley.VolleyError;

public final class AvatarErrorListener extends ApiRequest {

    public final Pair[] pairs;

    public AvatarErrorListener(Context context, Pair[] pairs) {

        super(context, "AVATAR");
        this.pairs = pairs;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        super.onErrorResponse(volleyError);
        Pair[] pairArr = pairs;
        synchronized (pairArr) {

            pairArr[0] = new Pair(Integer.valueOf(getStatusCode(volleyError)), volleyError.networkResponse);
            pairArr.notify();

        }

    }
}
