/*
 * Sends a device a type-2 BLE order with action -32 that carries a boolean flag, and listens for
 * the reply. Before sending, it registers a ReleaseSemaphoreReceiver on the session's intentAction
 * and passes this object to it. That is how the shared results array and semaphore reach whatever
 * handles the reply.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public final class BleFlagWriter implements Runnable {

    public final Device device;
    public final Context context;
    public final boolean flag;
    /**
     * Shared with the caller and, through this object, with ReleaseSemaphoreReceiver, which
     * receives this instance.
     */
    public final int[] results;
    public final Semaphore semaphore;

    public BleFlagWriter(Device device, Context context, boolean flag, int[] results, Semaphore semaphore) {
        this.device = device;
        this.context = context;
        this.flag = flag;
        this.results = results;
        this.semaphore = semaphore;
    }

    @Override
    public void run() {
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = -32;
        // ByteBuffer writes big-endian, so true becomes bytes 00 00 00 01 and false becomes 00 00
        // 00 00.
        session.data = ByteBuffer.allocate(4).putInt(flag ? 1 : 0).array();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the order is sent, so a reply broadcast the order
        // sends at once is not missed.
        broadcastManager.registerReceiver(new ReleaseSemaphoreReceiver(this, broadcastManager), new IntentFilter(session.intentAction));
        device.sendBleOrder(session);
    }
}
