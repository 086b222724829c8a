/*
 * Hands a BLE order's finished broadcast back to a waiting thread: it unregisters itself, stores
 * the status extra (-1 if absent) in the shared one-element array and notifies whoever waits on
 * that array.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleFinishedReceiver extends BroadcastReceiver {
    public final BroadcastHelper broadcaster;
    public final int[] result;

    public BleFinishedReceiver(BroadcastHelper broadcaster, int[] result) {
        super();
        this.broadcaster = broadcaster;
        this.result = result;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            this.broadcaster.unregisterReceiver(this);
            // The write and the notify share the lock that the waiter holds on this same array.
            synchronized (this.result) {
                this.result[0] = intent.getIntExtra("status", -1);
                this.result.notify();
            }
        }
    }
}
