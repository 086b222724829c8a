package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for notifying locks
 */
public final class NotifyReceiver extends BroadcastReceiver
{
    /**
     * Lock to be waked up
     */
    public final int[] lock;

    /**
     * Constructor.
     *
     * @param lock lock
     */
    public NotifyReceiver(int[] lock)
    {
        this.lock = lock;
    }

    /**
     * Wake up lock
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The array is both the monitor and the result slot, so the write and notify must happen
        // while holding it for the waiter to see the value.
        synchronized(this.lock)
        {
            this.lock[0] = 30;
            this.lock.notify();
        }
    }
}
