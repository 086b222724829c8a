/*
 * SecurityDevice whose constructor fills itself from the given JSON through parse.
 */
package com.sylemex.sentiolibrary.models;

import app.device.SecurityDevice;

import org.json.JSONObject;

public final class ParsedStatus extends SecurityDevice {
    public ParsedStatus(final JSONObject jsonObject) {
        this.parse(jsonObject);
    }
}
