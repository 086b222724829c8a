/*
 * POST that sends a location's uid and timezone with an Authorization header, reporting success to
 * a LocationCacheCallback and errors to a ResponseParser.
 */
package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;
import util.ResponseParser;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class TimezoneRequest extends StringRequest {
	public final Context context;
	public final Location location;

	public TimezoneRequest(String url, LocationCacheCallback listener, ResponseParser errorListener, Context context, Location location) {
		super(Method.POST, url, listener, errorListener);
		this.context=context;
		this.location=location;
	}

	@Override
	public final Map<String, String> getHeaders() {
		HashMap headers = new HashMap();
		// The "Basic " prefix goes to HeaderUtils together with the map; the header holds whatever
		// that call writes.
		StringBuilder builder = new StringBuilder();
		builder.append("Basic ");
		HeaderUtils.putCredentialsHeader(this.context, builder, headers, "Authorization");
		return headers;
	}

	@Override
	public final Map<String, String> getParams() {
		HashMap params = new HashMap();
		// Read only when the parameters are requested, so any change made to the held Location
		// before then is what gets sent.
		Location location = this.location;
		params.put("loc_uid", location.uid);
		params.put("timezone", location.timezone);
		return params;
	}
}
