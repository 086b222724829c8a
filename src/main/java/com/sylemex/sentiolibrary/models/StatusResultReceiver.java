/*
 * Receiver for a BLE order's broadcasts. On the finished action it unregisters itself, stores the
 * status (999 if missing) in statusResult[0], and releases done; other action values are ignored
 * and leave it registered. It signals through the semaphore rather than the array's monitor, so
 * the waiter blocks on done.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

import java.util.concurrent.Semaphore;

public final class StatusResultReceiver extends BroadcastReceiver {
    public final BroadcastHelper broadcastHelper;
    public final int[] statusResult;
    public final Semaphore done;

    public StatusResultReceiver(BroadcastHelper broadcastHelper, int[] statusResult, Semaphore done) {
        this.broadcastHelper = broadcastHelper;
        this.statusResult = statusResult;
        this.done = done;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
            broadcastHelper.unregisterReceiver(this);
            int status = intent.getIntExtra("status", 999);
            statusResult[0] = status;

            done.release();
        }
    }
}
