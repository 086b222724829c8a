/*
 * Timer task for the action-UID exchange. It first unregisters the TimeoutReceiver, then sends a
 * type-2 order with action 29 and state 1. It then waits for that order's finished broadcast, puts
 * its status in command.results[0] and releases command.semaphore so the waiting thread continues.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

    public final ActionUidResponseListener command;
    public final BroadcastReceiver receiver;

    public TimeoutTask(ActionUidResponseListener actionListener, TimeoutReceiver timeoutReceiver) {
        command = actionListener;
        receiver = timeoutReceiver;
    }

    @Override
    public void run() {
        // After this, a timeout broadcast can no longer release the semaphore, so only the
        // follow-up order's reply releases it.
        command.broadcastManager.unregisterReceiver(receiver);
        BleOrderSession session = new BleOrderSession(command.context);
        session.orderType = 2;
        session.action = 29;
        session.state = 1;
        final String callback = command.device.sendBleOrder(session);
        command.broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    command.broadcastManager.unregisterReceiver(this);
                    // 999 stands in when the finished broadcast carries no status extra.
                    command.results[0] = intent.getIntExtra("status", 999);
                    command.semaphore.release();
                }
            }
        }, new IntentFilter(callback));
    }
}
