/*
 * Sends a status-query BLE order to the host and registers a StatusQueryReceiver under the
 * returned order id. The result later appears in statusResult[0] and done is released, so a thread
 * can block on done after starting this runnable.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;

import java.util.concurrent.Semaphore;

public final class StatusQueryRunnable implements Runnable {
    public final Device host;
    public final Context context;
    public final int[] statusResult;
    public final Semaphore done;

    public StatusQueryRunnable(Device host, Context context, int[] statusResult, Semaphore done) {
        this.host = host;
        this.context = context;
        this.statusResult = statusResult;
        this.done = done;
    }

    @Override
    public final void run() {
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = -29;
        session.data = BluetoothHelpers.encodeIntBytes(4, 4);
        String id = host.sendBleOrder(session);

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        // The receiver reaches statusResult and done through this object's public fields, so they
        // must be the same array and semaphore the waiting thread holds.
        broadcastHelper.registerReceiver(new StatusQueryReceiver(this, broadcastHelper), new IntentFilter(id));
    }
}
