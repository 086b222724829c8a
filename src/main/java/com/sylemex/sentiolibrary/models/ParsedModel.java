/*
 * PlugDevice whose constructor fills itself from the given JSON through parse.
 */
package com.sylemex.sentiolibrary.models;

import app.device.PlugDevice;

import org.json.JSONObject;

public final class ParsedModel extends PlugDevice {
    public ParsedModel(final JSONObject jsonObject) {
        this.parse(jsonObject);
    }
}
