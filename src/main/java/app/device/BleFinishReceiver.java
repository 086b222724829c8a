/*
 * Receiver for a Bluetooth finish broadcast that reports the outcome through a shared one-slot
 * result array and wakes the thread waiting on it.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleFinishReceiver extends BroadcastReceiver {
    public final BroadcastHelper receiverRegistry;
    public final int[] result;

    public BleFinishReceiver(BroadcastHelper receiverRegistry, int[] result) {
        this.receiverRegistry = receiverRegistry;
        this.result = result;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            // It unregisters before writing, so it reports only once. An error extra wins over
            // status, and a missing extra reads as 999.
            receiverRegistry.unregister(this);
            synchronized (this.result) {
                if (intent.hasExtra("error")) {
                    this.result[0] = intent.getIntExtra("error", 999);
                    this.result.notify();
                    return;
                }
                this.result[0] = intent.getIntExtra("status", 999);
                this.result.notify();
            }
        }
    }
}
