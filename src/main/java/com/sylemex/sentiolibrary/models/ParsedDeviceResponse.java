/*
 * A MovementDevice built directly from a JSON object by running the inherited parse on it.
 */
package com.sylemex.sentiolibrary.models;

import app.device.MovementDevice;

import org.json.JSONObject;

public final class ParsedDeviceResponse extends MovementDevice {
    public ParsedDeviceResponse(JSONObject object) {
        parse(object);
    }
}
