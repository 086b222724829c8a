/*
 * Sends a BLE order that carries an int value, then registers a BleStatusReceiver under the id the
 * order returns. The device's status later lands in statusResult[0] and done is released, so a
 * thread can block on done after starting this runnable.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public final class BleStatusWaiter implements Runnable {
    public final Device host;
    public final Context context;
    public final int value;
    public final int[] statusResult;
    public final Semaphore done;

    public BleStatusWaiter(Device host, Context context, int value, int[] statusResult, Semaphore done) {
        this.host = host;
        this.context = context;
        this.value = value;
        this.statusResult = statusResult;
        this.done = done;
    }

    @Override
    public final void run() {
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 41;
        // The value is written as 4 big-endian bytes, for example 300 gives 00 00 01 2C.
        session.data = ByteBuffer.allocate(4).putInt(value).array();
        String id = host.sendBleOrder(session);

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        // The filter is the returned order id, so only broadcasts for this order reach the
        // receiver.
        broadcastHelper.registerReceiver(new BleStatusReceiver(this, broadcastHelper), new IntentFilter(id));
    }
}
