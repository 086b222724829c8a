/*
 * Error callback for a request that another thread is blocked on. After the base handling it wakes
 * one thread waiting on the shared StreamCredentials array, and it leaves the array's contents as
 * they were.
 */
package app.requests;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;
import app.data.StreamCredentials;

public final class CameraStreamErrorListener extends ApiRequest {

    public final StreamCredentials[] results;

    public CameraStreamErrorListener(Context context, StreamCredentials[] streamCredentials) {
        super(context, "CAMERA_STREAM");
        this.results = streamCredentials;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);

        // notify must run while holding the array's monitor, or Java throws
        // IllegalMonitorStateException.
        synchronized (results) {
            results.notify();
        }
    }
}
