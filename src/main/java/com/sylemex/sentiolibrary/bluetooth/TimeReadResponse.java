/*
 * Decodes a raw time reply in the constructor, with a session key made from the device's Bluetooth
 * key string; parseResponse's boolean result is not kept.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;

import app.data.BleDevice;

import com.sylemex.sentiolibrary.models.Device;

import util.BoolParser;

public final class TimeReadResponse extends BleDevice {
    public TimeReadResponse(Context context, Device gowayDevice, byte[] extraData) {
        super(context);
        sessionKey = BoolParser.keyFromString(gowayDevice.getBluetoothKey());
        parseResponse(extraData);
    }
}
