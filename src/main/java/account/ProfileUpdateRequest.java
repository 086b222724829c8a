/*
 * Sends a JSON body by POST to update the user's profile. The response goes to a
 * UserUpdateListener and failures go to a ProfileUpdateErrorListener.
 */
package account;

import android.content.Context;

import util.HeaderUtils;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ProfileUpdateRequest extends JsonObjectRequest {

    public final Context context;

    public ProfileUpdateRequest(String url, JSONObject json, UserUpdateListener listener, ProfileUpdateErrorListener errorListener,
                                Context context) {
        super(Method.POST, url, json, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder sb = new StringBuilder("Basic ");
        // Each call returns a new map holding only the Authorization entry the helper fills in.
        HeaderUtils.addAuthHeader(context, sb, headers, "Authorization");

        return headers;
    }
}
