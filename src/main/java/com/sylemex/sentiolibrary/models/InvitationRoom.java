/*
 * Room filled from a JSON object through the inherited fromJson, ignoring its result.
 */
package com.sylemex.sentiolibrary.models;

import org.json.JSONObject;

public final class InvitationRoom extends Room {
	public InvitationRoom(final JSONObject json) {
		fromJson(json);
	}
}
