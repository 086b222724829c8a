/*
 * Volley JSON request whose callbacks are a SetupResponseHandler and a DeviceActionErrorListener,
 * and whose headers come from the stored context through HeaderUtils.
 */
package app.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

public final class AuthenticatedActionRequest extends JsonObjectRequest
{

    public final Context context;

    public AuthenticatedActionRequest(String s, JSONObject jsonobject, SetupResponseHandler responsehandler, DeviceActionErrorListener errorlistener, Context context1)
    {
        // Method 1 is Volley's POST, so the JSON object is sent as the request body.
        super(1, s, jsonobject, responsehandler, errorlistener);
        context = context1;
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        HashMap<String, String> hashmap = new HashMap<>();
        // Only what HeaderUtils puts into this new map is sent, because the superclass headers are
        // never merged in.
        StringBuilder stringbuilder = new StringBuilder("Basic ");
        HeaderUtils.putHeader(context, stringbuilder, hashmap, "Authorization");
        return hashmap;
    }
}
