/*
 * Checks, off the calling thread, whether a device reached an expected status, and reports the
 * outcome through a shared one-element array. It starts an info load that signals a zero-permit
 * semaphore and waits up to three seconds for that signal. Then, holding the array's lock, it
 * writes 30 for a match or 999 otherwise, and wakes one waiter.
 */
package app.device;

import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class DeviceInfoLoadTask implements Runnable {

    public final LoadTimeoutTimerTask owner;
    public final int[] result;

    public final Context context;

    public final int expectedStatus;

    public DeviceInfoLoadTask(final LoadTimeoutTimerTask owner, final Context context, final int[] result, final int expectedStatus) {
        this.owner = owner;
        this.context = context;
        this.result = result;
        this.expectedStatus = expectedStatus;
    }

    @Override
    public final void run() {
        LoadTimeoutTimerTask task = this.owner;
        Semaphore sem = new Semaphore(0, true);
        task.device.loadDeviceInfo(context, sem);

        try {
            // barrier
            sem.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Marking the device undefined forces the 999 outcome below.
            task.device.isUndefined = true;
        }
        synchronized(result) {
            int status;
            if (task.device.status == this.expectedStatus && !task.device.isUndefined) {
                status = 30;
            } else {
                status = 999; // If status changed retrieves error
            }

            result[0] = status;
            // notify wakes only one thread waiting on this same array, and it must be called while
            // holding its monitor.
            result.notify();
        }
    }
}
