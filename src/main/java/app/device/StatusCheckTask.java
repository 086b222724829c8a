/*
 * Confirms an action by reading the device back. It reloads the device info, waits up to three
 * seconds on the semaphore handed to that load, then writes 30 into result when the status equals
 * expectedStatus and the device is not undefined, or 999 otherwise. It then notifies threads
 * waiting on result. The mode only selects how the timer task is cast to reach the device, and
 * both branches do the same work. StatusPollTask starts it on a new thread because the wait
 * blocks.
 */
package app.device;

import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class StatusCheckTask implements Runnable {
    /**
     * Mode 0 expects a StatusPollTask; any other mode expects a SwitcherReceiverTimeoutTask. A mismatch
     * fails the cast.
     */
    public final int mode;
    public final TimerTask task;
    public final Context context;
    /**
     * Shared with the waiting thread and used as its lock: 30 when the device reached
     * expectedStatus, 999 otherwise.
     */
    public final int[] result;
    public final int expectedStatus;

    public StatusCheckTask(TimerTask task, Context context, int[] result, int expectedStatus, int mode) {
        this.mode = mode;
        this.task = task;
        this.context = context;
        this.result = result;
        this.expectedStatus = expectedStatus;
    }

    private void checkDeviceStatus() {
        Semaphore semaphore = new Semaphore(0, true);
        SwitcherReceiverTimeoutTask receiver = (SwitcherReceiverTimeoutTask) task;
        receiver.device.loadDeviceInfo(context, semaphore);
        try {
            // The tryAcquire outcome is ignored: after three seconds without a release, the check
            // still uses whatever status the device holds. Only an interrupt marks the device
            // undefined.
            semaphore.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            receiver.device.isUndefined = true;
        }
        synchronized (result) {
            if (receiver.device.status == expectedStatus && !receiver.device.isUndefined) {
                result[0] = 30;
            } else {
                result[0] = 999;
            }
            result.notify();
        }
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Semaphore semaphore = new Semaphore(0, true);
                StatusPollTask receiver = (StatusPollTask) task;
                receiver.device.loadDeviceInfo(context, semaphore);
                try {
                    semaphore.tryAcquire(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    receiver.device.isUndefined = true;
                }
                synchronized (result) {
                    if (receiver.device.status == expectedStatus && !receiver.device.isUndefined) {
                        result[0] = 30;
                    } else {
                        result[0] = 999;
                    }
                    result.notify();
                }
                break;
            default:
                checkDeviceStatus();
                break;
        }
    }
}
