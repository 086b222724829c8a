/*
 * Delivers a BLE order's finished status to a thread waiting on the statusResult monitor. It
 * unregisters itself, writes the status (999 when absent) and notifies one waiter. The write sits
 * inside the synchronized block so the woken thread sees it.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class SyncStatusReceiver extends BroadcastReceiver {
    public final BroadcastHelper broadcastHelper;
    public final int[] statusResult;

    public SyncStatusReceiver(BroadcastHelper broadcastHelper, int[] statusResult) {
        this.broadcastHelper = broadcastHelper;
        this.statusResult = statusResult;
    }
    @Override
    public final void onReceive(Context c, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
            broadcastHelper.unregisterReceiver(this);
            synchronized (statusResult) {
                statusResult[0] = intent.getIntExtra("status", 999);
                statusResult.notify();
            }
        }
    }
}
