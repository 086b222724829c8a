/*
 * Timer task that writes a device's timer over BLE. It sends a type-2 order with action 12 and
 * registers a receiver on the callback action returned by sendBleOrder. On the finished broadcast,
 * the receiver stores the status in command.results[0], wakes the waiting thread, and on success
 * updates the device's timer locally, in its cache and via apiUpdate.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.TimerTask;

public final class IndexedWriteTask extends TimerTask {

    public final ActionUidListener command;
    public final LocalBroadcastManager broadcastManager;

    public IndexedWriteTask(ActionUidListener actionListener, LocalBroadcastManager broadcastHelper) {
        command = actionListener;
        broadcastManager = broadcastHelper;
    }

    @Override
    public void run() {
        BleOrderSession session = new BleOrderSession(command.context);
        session.orderType = 2;
        session.action = 12;
        // timer value shifted above the multi index in the low byte
        session.data = ByteBuffer.allocate(4).putInt(((command.timerValue << 8) | (command.device.multiIndex))).array();
        final String callback = command.device.sendBleOrder(session);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts with any other action value are ignored and the receiver stays
                // registered.
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    broadcastManager.unregisterReceiver(this);
                    synchronized (command.results) {
                        // 999 marks a missing status extra. Any other value, including error
                        // statuses, counts as a reply and triggers the device update below.
                        command.results[0] = intent.getIntExtra("status", 999);
                        if (command.results[0] != 999) {
                            command.device.timer = command.timerValue;
                            command.device.cache(context);
                            command.device.apiUpdate(context, "timer");
                        }
                        // Notifies in both cases, so the waiter is released even when no status
                        // came back.
                        command.results.notify();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(callback);
        broadcastManager.registerReceiver(receiver, filter);
    }
}
