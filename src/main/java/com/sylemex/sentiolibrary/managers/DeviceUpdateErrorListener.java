/*
 * Failure callback for device and brain updates. The base class handles the error first, then the
 * code and network response go into slot 0 under the array's lock and the waiting caller is
 * notified.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceUpdateErrorListener extends ApiRequest {

	public final Pair[] pairs;

	public DeviceUpdateErrorListener(Context context, Pair[] pairs) {
		super(context, "DEVICE_UPDATE");
		this.pairs = pairs;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		synchronized (pairs) {
			pairs[0] = new Pair<>(errorCode(error), error.networkResponse);
			pairs.notify();
		}
	}

}
