/*
 * Builds a Volley POST request that sends a location's uid and its notification setting. It
 * attaches an Authorization header whose value `HeaderUtils` completes from the "Basic " prefix
 * and the context.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationNotificationRequest extends StringRequest {
	public final Context context;
	public final Location location;

	public LocationNotificationRequest(String url, LocationSaveCallback callback, android.support.v4.media.SilentErrorListener errorListener, Context context, Location location) {
		super(Method.POST, url, callback, errorListener);

		this.context = context;
		this.location = location;
	}

	@Override
	public Map<String, String> getHeaders() {
		final var headers = new HashMap<String, String>();
		var credentials = new StringBuilder("Basic ");
		// The header map starts empty, so the only header sent is whatever `appendHeader` adds.
		HeaderUtils.appendHeader(context, credentials, headers, "Authorization");

		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		final var params = new HashMap<String, String>();
		var loc = location;

		// Requires `location` and its `userSettings` to be non-null when Volley builds the request
		// body.
		params.put("loc_uid", loc.uid);
		params.put("notification", String.valueOf(loc.userSettings.notification));
		return params;
	}
}
