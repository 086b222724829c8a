/*
 * Builds a BLE order from a session key string parsed by BoolParser, then passes the device
 * response to parseResponse.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;

import app.data.BleDevice;

import util.BoolParser;

public final class KeyedDeviceOrder extends BleDevice {

    public KeyedDeviceOrder(Context context, String sessionKey, byte[] response) {
        super(context);
        this.sessionKey = BoolParser.parse(sessionKey);
        parseResponse(response);
    }
}
