package app.device;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Device;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class DeviceInfoWaiter implements Runnable
{
    /**
     * ReceiverTimeoutTask holding the device to be updated
     */
    public final ReceiverTimeoutTask timeoutTask;

    /**
     * Application context
     */
    public final Context context;

    /**
     * Lock to wait until finish update
     */
    public final int[] lock;

    /**
     * Device status to achieve
     */
    public final int expectedStatus;

    /**
     * Constructor.
     *
     * @param timeoutTask    listener holding the device to be updated
     * @param context        Application context
     * @param lock           lock to wake up
     * @param expectedStatus status to achieve
     */
    public DeviceInfoWaiter(ReceiverTimeoutTask timeoutTask, Context context, int[] lock, int expectedStatus)
    {
        super();
        this.timeoutTask = timeoutTask;
        this.context = context;
        this.lock = lock;
        this.expectedStatus = expectedStatus;
    }

    @Override
    public void run()
    {
        // Starts with zero permits so the acquire below waits until loadDeviceInfo releases one or
        // three seconds pass.
        Semaphore semaphore = new Semaphore(0, true);
        timeoutTask.owner.loadDeviceInfo(context, semaphore);
        try
        {
            // The boolean result is ignored: after a timeout the check below still runs on
            // whatever status the model holds.
            semaphore.tryAcquire(3L, TimeUnit.SECONDS);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            // An interrupt marks the model undefined, which forces the failure code 999.
            timeoutTask.owner.isUndefined = true;
        }
        synchronized(lock)
        {
            Device model = timeoutTask.owner;
            // 30 when the expected status was reached, 999 otherwise
            if(model.status == expectedStatus && !model.isUndefined)
            {
                // 30 matches the value the broadcast receivers write, so waiters treat both as
                // success.
                lock[0] = 30;
            }
            else
            {
                lock[0] = 999;
            }
            // Notify is inside the monitor so the waiter cannot miss it between checking and
            // waiting.
            lock.notify();
        }
    }
}
