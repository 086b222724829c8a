/*
 * Waits for the BLE-finished broadcast and hands its status to a thread blocked on a shared
 * one-element array. Broadcasts whose "action" extra differs are ignored. On a match it
 * unregisters itself first, then stores the status (999 when absent) and wakes one waiter while
 * holding the array's lock.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleFinishedReceiver extends BroadcastReceiver {
    public final BroadcastHelper helper;
    public final int[] status;

    public BleFinishedReceiver(final BroadcastHelper helper, final int[] status) {
        this.helper = helper;
        this.status = status;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            this.helper.unregisterReceiver(this);

            synchronized (this.status) {
                this.status[0] = intent.getIntExtra("status", 999);
                this.status.notify();
            }
        }
    }
}
