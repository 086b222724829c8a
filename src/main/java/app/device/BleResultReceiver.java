/*
 * Waits for one result broadcast per order. On the finished action it unregisters itself, stores
 * the status (999 when absent) in result[0] and wakes the thread waiting on that array. Other
 * actions are ignored and leave it registered.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleResultReceiver extends BroadcastReceiver {
    public final BroadcastHelper bleManager;
    public final int[] result;

    public BleResultReceiver(BroadcastHelper bleManager, int[] result) {
        this.bleManager = bleManager;
        this.result = result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
            bleManager.unregisterReceiver(this);
            synchronized (result) {
                result[0] = intent.getIntExtra("status", 999);
                result.notify();
            }
        }
    }
}
