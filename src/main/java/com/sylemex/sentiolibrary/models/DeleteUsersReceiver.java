/*
 * Listens for the BLE order sent by DeleteUsersRequest's fallback. On the finished action it
 * unregisters itself, stores the status (999 if absent) in the request's statusResult, and
 * releases the request's done semaphore.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DeleteUsersReceiver extends BroadcastReceiver {
    public final DeleteUsersRequest request;

    public DeleteUsersReceiver(DeleteUsersRequest request) {
        this.request = request;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(
                action)) {
            request.broadcastHelper.unregisterReceiver(this);
            request.statusResult[0] = intent.getIntExtra("status", 999);
            request.done.release();
        }
    }
}
