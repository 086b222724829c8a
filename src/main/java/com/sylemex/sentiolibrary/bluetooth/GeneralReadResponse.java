/*
 * Decodes a raw order reply in the constructor, using a session key made from the given key
 * string; parseResponse's boolean result is not kept.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;

import app.data.BleDevice;

import util.BoolParser;

public final class GeneralReadResponse extends BleDevice {
    public GeneralReadResponse(Context context, String key, byte[] extraData) {
        super(context);
        sessionKey = BoolParser.keyFromString(key);
        parseResponse(extraData);
    }
}
