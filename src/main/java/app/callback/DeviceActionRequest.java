package app.callback;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;

import com.android.volley.VolleyError;

public final class DeviceActionRequest extends ApiRequest {
	public final Pair[] result;

	public DeviceActionRequest(Context context, Pair[] pairs) {
		super(context, "DEVICE_ACTION_MOBILE");
		this.result = pairs;
	}

	@Override
	public final void handleError(VolleyError volleyError) {
		// The base handler runs first, then the waiter gets the status code from getStatusCode
		// with the error's networkResponse as payload.
		super.handleError(volleyError);
		Pair[] pairs = this.result;
		// Notifying under the same lock lets a caller blocked on this array wake with the error
		// result.
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(getStatusCode(volleyError)), volleyError.networkResponse);
			pairs.notify();
		}
	}
}
