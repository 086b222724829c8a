/*
 * Link error callback whose tag is chosen by the caller, BRAIN_LINK or DEVICE_LINK in
 * DeviceManager. It records the error code and network response in slot 0 and wakes the blocked
 * caller.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class DeviceLinkErrorListener extends ApiRequest {

	public final Pair[] pairs;

	public DeviceLinkErrorListener(Context context, String tag, Pair[] pairs) {
		super(context, tag);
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
