package api;

import android.content.Context;

import com.android.volley.VolleyError;

/**
 * Error listener of a cloud call: the shared handling of ApiCallback (logout on 102, update prompt
 * on 111) plus the status helpers the call-specific listeners use to hand the failure to the
 * thread waiting for it.
 */
public class ApiRequest extends ApiCallback {

    public ApiRequest(Context context, String tag) {
        super(context, tag);
    }

    public ApiRequest(Context context, app.data.ApiRequest request) {
        super(context, request);
    }

    /**
     * The server's error_code of the failure, -1 when there is none.
     */
    public int getStatusCode(VolleyError error) {
        // -1 also stands for no response at all, so it does not tell a network failure from a body
        // without error_code.
        return getErrorCode(error);
    }

    /**
     * Same as getStatusCode.
     */
    public int parseError(VolleyError error) {
        // Kept as a separate name for its callers; it reads the same error_code.
        return getErrorCode(error);
    }

    /**
     * Same as getStatusCode.
     */
    public int errorCode(VolleyError error) {
        return getErrorCode(error);
    }

    /**
     * Same as getStatusCode.
     */
    public int errorCodeOf(VolleyError error) {
        return getErrorCode(error);
    }
}
