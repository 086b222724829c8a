package app.location;

import android.content.Context;

import api.StringRequest;
import util.HeaderUtils;
import util.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a Volley POST request carrying a single `uid` parameter. It adds an Authorization header
 * that `HeaderUtils` fills in from the "Basic " prefix and the context.
 */
public final class UserIdRequest extends StringRequest {
	public final Context context;
	public final String uid;

	public UserIdRequest(String url, VolleyCallback callback, ResponseParser parser, Context context, String uid) {
		super(Method.POST, url, callback, parser);

		this.context = context;
		this.uid = uid;
	}

	@Override
	public Map<String, String> getHeaders() {
		final HashMap<String, String> headers = new HashMap<>();
		StringBuilder credentials = new StringBuilder("Basic ");
		// The header map starts empty, so only what `appendHeader` adds is sent.
		HeaderUtils.appendHeader(context, credentials, headers, "Authorization");

		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		final Map<String, String> params = new HashMap<>();
		// Volley encodes this map as the POST body, so `uid` is the only field sent.
		params.put("uid", uid);
		return params;
	}
}
