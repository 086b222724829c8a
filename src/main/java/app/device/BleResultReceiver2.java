/*
 * Passes a BLE order's finish status to a waiting thread: when the "action" extra names the finish
 * action, the "status" extra, or 999 if it is absent, goes into slot 0 of the shared array and the
 * array's monitor is notified.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleResultReceiver2 extends BroadcastReceiver {
    public final BroadcastHelper broadcastManager;
    public final int[] statusHolder; // Status code

    @Override
    public final void onReceive(Context appContext, Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            // It unregisters itself first, so it stops receiving broadcasts for this filter.
            this.broadcastManager.unregisterReceiver(this);
            synchronized (statusHolder) {
                statusHolder[0] = intent.getIntExtra("status", 999);
                statusHolder.notify();
            }
        }
    }

    public BleResultReceiver2(BroadcastHelper broadcastHelper, int[] statusArray) {
        this.broadcastManager = broadcastHelper;
        this.statusHolder = statusArray;
    }
}
