/*
 * Volley listener whose handling of errors depends on type; successful responses are only cast to
 * String.
 */
package app.location;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolleyCallback implements Response.ErrorListener, Response.Listener {
    public final int type;

    public VolleyCallback(int type) {
        this.type = type;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch(this.type) {
            case 0:
            // Errors for types 0 and 2 are ignored.
            case 2:
                return;
            default:
                // Other types parse the error body as JSON, when a network response exists, and
                // indent it by 5. A body that is not JSON only prints a stack trace.
                if (error.networkResponse != null) {
                    try {
                        (new JSONObject(new String(error.networkResponse.data))).toString(5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }

    @Override
    public final void onResponse(Object response) {
        // A response that is not a String throws ClassCastException here.
        String body = (String) response;
    }
}
