/*
 * On any broadcast, writes 30 into the shared result array and wakes one thread waiting on it.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ResultWaitReceiver extends BroadcastReceiver {
    public final int[] result;

    public ResultWaitReceiver(int[] result) {
        super();
        this.result = result;
    }

    @Override
    public void onReceive(Context context, Intent argument) {
        // Wake up the thread waiting on the result
        synchronized (result) {
            result[0] = 30;
            result.notify();
        }
    }
}
