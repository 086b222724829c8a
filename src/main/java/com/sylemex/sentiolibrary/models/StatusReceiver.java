/*
 * One-shot receiver for a BLE order's completion. Broadcasts whose action extra is not the
 * finished action are ignored. For the finished one, it unregisters itself, stores the status in
 * command.results[0] and notifies the thread waiting on that array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class StatusReceiver extends BroadcastReceiver {

    public final BluetoothInfoListener command;
    public final LocalBroadcastManager broadcastManager;

    public StatusReceiver(BluetoothInfoListener actionListener, LocalBroadcastManager broadcastHelper) {
        command = actionListener;
        broadcastManager = broadcastHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            broadcastManager.unregisterReceiver(this);
            synchronized (command.results) {
                // The value is -1 when the intent has no status extra, so the waiter can tell a
                // missing status from a reported one.
                command.results[0] = intent.getIntExtra("status", -1);
                command.results.notify();
            }
        }
    }
}
