package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that wakes up a thread waiting on the shared lock.
 */
public final class WaitSignalReceiver extends BroadcastReceiver
{
    /**
     * Lock shared by the waited thread.
     */
    public final int[] lock;

    /**
     * Creates a new receiver with the given synchronization lock.
     *
     * @param lock synchronization lock
     */
    public WaitSignalReceiver(int[] lock)
    {
        this.lock = lock;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // wake up the thread which waits on this lock
        synchronized(lock)
        {
            // Writing 30 inside the monitor lets the waiting thread tell a real signal from a
            // timeout or spurious wakeup; notify wakes only one waiter.
            lock[0] = 30;
            lock.notify();
        }
    }
}
