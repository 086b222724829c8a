/*
 * DELETE request whose headers carry an Authorization entry built by
 * HeaderUtils.putCredentialsHeader. The success handler and error listener go straight to the base
 * request.
 */
package app.location;

import android.content.Context;

import api.ApiRequest;
import api.StringRequest;
import util.HeaderUtils;

import java.util.HashMap;
import java.util.Map;

public final class UploadRequest extends StringRequest {
	public final Context context;

	public UploadRequest(String url, LocationResponseHandler successListener, ApiRequest errorListener, Context context) {
		super(Method.DELETE, url, successListener, errorListener);
		this.context=context;
	}

	@Override
	public final Map<String, String> getHeaders() {
		// A new map is built on each call, and putCredentialsHeader receives both the map and a
		// builder already holding the "Basic " prefix.
		HashMap headers = new HashMap();
		// The header is built the same way as in TimezoneRequest.
		StringBuilder builder = new StringBuilder();
		builder.append("Basic ");
		HeaderUtils.putCredentialsHeader(this.context, builder, headers, "Authorization");
		return headers;
	}
}
