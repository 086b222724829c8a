/*
 * Record of one hit's client ID, tracking ID, anonymity flag, timestamp and parameters; only the
 * timestamp can be reassigned after construction.
 */
package app.analytics;

import app.common.Checks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HitParams {
	public final Map<String, String> parameters;
	public final boolean anonymous;
	public final String clientId;
	public long timestamp;
	public final String trackingId;

	public HitParams(String clientId, String trackingId, boolean anonymous,
			long timestamp, Map params) {
		Checks.notEmpty(clientId);
		Checks.notEmpty(trackingId);
		this.clientId = clientId;
		this.trackingId = trackingId;
		this.anonymous = anonymous;
		this.timestamp = timestamp;
		// A null map becomes the shared empty map, which cannot be modified; otherwise a copy
		// keeps later changes by the caller out.
		if (params != null) {
			parameters = new HashMap<>(params);
		} else {
			parameters = Collections.emptyMap();
		}
	}
}
