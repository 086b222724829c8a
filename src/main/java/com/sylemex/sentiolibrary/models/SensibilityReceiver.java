/*
 * Receiver for a BLE sensibility write: on the finished broadcast it unregisters itself, stores
 * the status (999 if missing) in the shared result and notifies a waiter. On any other status it
 * then saves the new sensibility locally and pushes it to the API.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SensibilityReceiver extends BroadcastReceiver {
    public final Device device;
    public final broadcast.BroadcastHelper broadcastHelper;
    public final int[] result;
    public final int sensibility;

    public SensibilityReceiver(final int sensibility, final broadcast.BroadcastHelper broadcastHelper, final Device device, final int[] result) {
        this.device = device;
        this.broadcastHelper = broadcastHelper;
        this.result = result;
        this.sensibility = sensibility;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED"
                .equals(intent.getStringExtra("action"))) {
            this.broadcastHelper.unregisterReceiver(this);
            synchronized (this.result) {
                this.result[0] = intent.getIntExtra("status", 999);
                // The lock is released before the device update, so the waiter may resume before
                // cache and apiUpdate have run.
                this.result.notify();
            }

            if (this.result[0] != 999) {
                this.device.sensibility = (double) this.sensibility;
                this.device.cache(context);
                this.device.apiUpdate(context, "sensibility");
            }
        }
    }
}
