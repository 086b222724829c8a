/*
 * Builds a GET request whose only custom header is Authorization, set to "Basic " plus the given
 * token; successes go to a ResponseHandler and failures to a UserInfoRequest.
 */
package app.callback;

import com.android.volley.Request;
import api.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class TokenAuthRequest extends StringRequest {
	public final String token;

	public TokenAuthRequest(String url, ResponseHandler listener, UserInfoRequest errorListener, String token) {
		super(Request.Method.GET, url, listener, errorListener);
		this.token = token;
	}

	@Override
	public final Map<String, String> getHeaders() {
		Map hashMap = new HashMap();
		hashMap.put("Authorization", "Basic " + this.token);
		return hashMap;
	}
}
