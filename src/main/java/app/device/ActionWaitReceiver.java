/*
 * Receiver that, on any broadcast it gets, writes 0x1e into slot 0 of a shared int array and wakes
 * one thread waiting on that array.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionWaitReceiver extends BroadcastReceiver {
    public final int[] signal;

    public ActionWaitReceiver(int[] waitForValue) {
        this.signal = waitForValue;
    }

    // wakes the thread waiting on the signal array
    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (signal) {
            signal[0] = 0x1e;
            signal.notify();
        }
    }
}
