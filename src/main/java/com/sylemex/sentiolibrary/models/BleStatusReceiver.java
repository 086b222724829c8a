/*
 * Receives the broadcast for the BLE order sent by a BleStatusWaiter and hands its status back
 * through the waiter's shared array and semaphore.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleStatusReceiver extends BroadcastReceiver {
    public final BleStatusWaiter waiter;
    public final BroadcastHelper broadcastHelper;

    public BleStatusReceiver(BleStatusWaiter waiter, BroadcastHelper broadcastHelper) {
        this.waiter = waiter;
        this.broadcastHelper = broadcastHelper;
    }
    @Override
    public final void onReceive(Context c, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
            // Unregistering first limits the receiver to one delivery; broadcasts carrying any
            // other "action" extra are ignored and leave it registered.
            broadcastHelper.unregisterReceiver(this);
            // A missing "status" extra is stored as 999.
            waiter.statusResult[0] = intent.getIntExtra("status", 999);
            waiter.done.release();
        }
    }
}
