/*
 * Receiver for the BLE order sent by StatusQueryRunnable. On the finished action it unregisters
 * itself and copies the status into the runnable's statusResult, defaulting to -1 when absent
 * rather than 999. It then releases the runnable's done semaphore.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class StatusQueryReceiver extends BroadcastReceiver {
    public final StatusQueryRunnable runnable;
    public final BroadcastHelper broadcastHelper;

    public StatusQueryReceiver(StatusQueryRunnable runnable, BroadcastHelper broadcastHelper) {
        this.runnable = runnable;
        this.broadcastHelper = broadcastHelper;
    }
    @Override
    public final void onReceive(Context c, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
            broadcastHelper.unregisterReceiver(this);
            runnable.statusResult[0] = intent.getIntExtra("status", -1);
            runnable.done.release();
        }
    }
}
