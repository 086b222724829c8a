/*
 * On any broadcast it receives, marks the switcher device's status as 1, then writes 30 into the
 * shared lock array and wakes one thread waiting on it.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FinishedReceiver extends BroadcastReceiver {

    // Members
    public final SwitcherDevice result;
    public final int[] lock;

    // Construct
    public FinishedReceiver(SwitcherDevice result, int[] lock) {
        this.result = result;
        this.lock = lock;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Load status
        result.status = 1;
        // Unlock
        synchronized(lock) {
            lock[0] = 30;
            lock.notify();
        }
    }
}
