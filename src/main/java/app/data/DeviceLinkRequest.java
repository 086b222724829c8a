/*
 * Handles the error side of a device link call. It writes a result code into the shared
 * one-element array and wakes a thread waiting on that array.
 */
package app.data;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public final class DeviceLinkRequest extends ApiRequest {
    public final int[] resultHolder;

    public DeviceLinkRequest(Context context, int[] result) {
        super(context, "DEVICE_LINK");
        resultHolder = result;

    }

    @Override
    public final void onError(VolleyError error) {
        super.onError(error);

        // Writing and notify happen under the array's monitor so the waiter sees the code. 997 is
        // stored when no network response arrived, otherwise error_code from the body. An
        // unparsable body leaves the slot as it was but still notifies.
        synchronized (resultHolder) {
            if (error.networkResponse == null) {
                resultHolder[0] = 997;
            } else {
                try {
                    JSONObject json = new JSONObject(new String(error.networkResponse.data));
                    resultHolder[0] = json.getInt("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            resultHolder.notify();
        }
    }
}
