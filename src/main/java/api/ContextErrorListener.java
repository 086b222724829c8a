package api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley error listener that knows its context and the name of the call it serves (a tag such as
 * "LOCATION_INFO", or the queued request it was built for). Volley calls onErrorResponse, which runs
 * onError and then handleError, so subclasses may hook in at either level.
 */
public class ContextErrorListener implements Response.ErrorListener {

    public final Context context;
    /**
     * Name of the call, used in the log.
     */
    public final String tag;
    /**
     * The queued request this listener was built for, or null.
     */
    public final app.data.ApiRequest request;

    public ContextErrorListener(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        this.request = null;
    }

    public ContextErrorListener(Context context, app.data.ApiRequest request) {
        this.context = context;
        this.request = request;
        // With a null request the tag is null too, and the log reads "null failed ...".
        this.tag = request != null ? request.path : null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A subclass that overrides onError without calling super skips handleError and its log.
        onError(error);
    }

    public void onError(VolleyError error) {
        handleError(error);
    }

    /**
     * The "error_code" of the JSON body the server sent with the failure, or -1 when there is no
     * response, no JSON body or no error_code in it.
     */
    public int getErrorCode(VolleyError error) {
        int result = -1;
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // new String(byte[]) decodes with the platform default charset, UTF-8 on Android.
                JSONObject response = new JSONObject(new String(error.networkResponse.data));
                // has() keeps a body without error_code at -1; a non-numeric error_code throws
                // JSONException and also leaves -1.
                if (response.has("error_code")) {
                    result = response.getInt("error_code");
                }
            } catch (JSONException e) {
                // A body that is not a JSON object ends here and keeps -1.
                e.printStackTrace();
            }
        }
        return result;
    }

    public void handleError(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            // For example "LOCATION_INFO failed with HTTP 404, error_code -1".
            Log.w("API", tag + " failed with HTTP " + error.networkResponse.statusCode + ", error_code " + getErrorCode(error));
        } else {
            // Timeouts and no-connection errors carry no networkResponse, so the exception is
            // logged with its stack trace.
            Log.w("API", tag + " failed without response", error);
        }
    }
}
