/*
 * Reloads the device held by the timeout task and reports through the shared result array whether
 * that device reached the expected status. It then wakes one thread waiting on that array.
 */
package app.device;

import android.content.Context;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.sylemex.sentiolibrary.models.Device;

/**
 * Runnable to check device status
 */
public final class StatusChecker implements Runnable
{
    public final UnregisterTask timeoutTask;
    public final Context context;
    public final int[] result;
    public final int expectedStatus;



    public StatusChecker(UnregisterTask timeoutTask, Context context, int[] result, int expectedStatus)
    {
        this.timeoutTask = timeoutTask;
        this.context = context;
        this.result = result;
        this.expectedStatus = expectedStatus;
    }



    @Override
    public final void run()
    {
        // Download and update device status
        Semaphore semaphore = new Semaphore(0, true);
        timeoutTask.device.loadDeviceInfo(context, semaphore);

        try
        {
            // The boolean return is ignored, so after at most three seconds the verdict uses
            // whatever status the device holds at that moment.
            semaphore.tryAcquire(3L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // Marking the device undefined makes the check below write 999 even when the status
            // matches.
            timeoutTask.device.isUndefined = true;
        }

        // Update status
        synchronized(result)
        {
            Device target = timeoutTask.device;
            result[0] = target.status == expectedStatus && !target.isUndefined ? 30 : 999;
            result.notify();
        }
    }
}
