/*
 * Receiver for a BLE timer write: on the finished broadcast it unregisters itself and stores the
 * status (999 if missing) in the shared result. On any other status it saves the new timer value
 * locally and pushes it to the API before notifying.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TimerBleReceiver extends BroadcastReceiver {
    public final Device device;
    public final broadcast.BroadcastHelper broadcastHelper;
    public final int[] result;
    public final int timer;

    public TimerBleReceiver(final int timer, final broadcast.BroadcastHelper broadcastHelper, final Device device, final int[] result) {
        this.device = device;
        this.broadcastHelper = broadcastHelper;
        this.result = result;
        this.timer = timer;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED"
                .equals(intent.getStringExtra("action"))) {
            this.broadcastHelper.unregisterReceiver(this);
            synchronized (this.result) {
                this.result[0] = intent
                        .getIntExtra("status", 999);
                // Done inside the lock, so the waiter cannot resume until cache and apiUpdate
                // return, unlike SensibilityReceiver, which notifies first.
                if (this.result[0] != 999) {
                    this.device.timer = this.timer;
                    this.device.cache(context);
                    this.device.apiUpdate(context, "timer");
                }

                this.result.notify();
            }
        }
    }
}
