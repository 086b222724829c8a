/*
 * Volley listener that reports success to a ResultHandler with a null result and ignores the
 * response text; a null handler turns the response into a no-op.
 */
package app.callbacks;

import com.sylemex.zalnovel.utils.ui.VideoView2;

import api.ResultHandler;
import com.android.volley.Response;

public final class ResponseHandler implements VideoView2.MicClickListener, Response.Listener {
    public final Object callback;

    public ResponseHandler(Object callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object object) {
        ResultHandler callback1 = (ResultHandler) this.callback;
        String str = (String) object;
        if (callback1 != null) {
            callback1.onSuccess(null);
        }
    }
}
