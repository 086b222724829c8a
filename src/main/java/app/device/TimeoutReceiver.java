/*
 * On any broadcast it receives, writes 30 into the shared one-slot result array and wakes one
 * thread waiting on that array.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TimeoutReceiver extends BroadcastReceiver {
    public final int[] result;

    public TimeoutReceiver(int[] result) {
        this.result = result;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (this.result) {
            this.result[0] = 30;
            this.result.notify();
        }
    }
}
