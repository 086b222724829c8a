/*
 * Serves as the error listener for user-info calls: it pairs the status from getStatusCode with
 * the error's network response, stores that in slot 0 and wakes the waiting thread.
 */
package app.callback;

import android.content.Context;
import android.util.Pair;

import api.ApiRequest;

import com.android.volley.VolleyError;

//Untuk response dari server
public final class UserInfoRequest extends ApiRequest {
	public final Pair[] result;

	public UserInfoRequest(Context context, Pair[] pairs) {
		super(context, "USER_INFO");
		this.result = pairs;
	}

	@Override
	public final void handleError(VolleyError volleyError) {
		Pair[] pairs = this.result;
		synchronized (pairs) {
			pairs[0] = new Pair(Integer.valueOf(getStatusCode(volleyError)), volleyError.networkResponse);
			pairs.notify();
		}
	}
}
