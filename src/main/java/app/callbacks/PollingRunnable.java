package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * Background loop that polls the device until stopped is set, counting results in
 * one-element arrays shared with the code that created it.
 */
public final class PollingRunnable implements Runnable
{
    private final DevicePresenter session;
    private final boolean[] lastSuccess;
    private final long[] successCounts;
    private final long[] failCounts;
    private final long[] totalCounts;
    private final ValueCallback callback;

    public PollingRunnable(DevicePresenter session, boolean[] lastSuccess, long[] successCounts,
                            long[] failCounts, long[] totalCounts, ValueCallback listener)
    {
        this.session = session;
        this.lastSuccess = lastSuccess;
        this.successCounts = successCounts;
        this.failCounts = failCounts;
        this.totalCounts = totalCounts;
        callback = listener;
    }

    @Override
    public final void run()
    {
        // The arrays are shared, so increments here are seen by whoever else holds them.
        boolean[] localSuccess = lastSuccess;
        long[] localSuccessCounts = successCounts;
        long[] localFailCounts = failCounts;
        long[] localTotalCounts = totalCounts;
        ValueCallback localCallback = callback;

        while (!session.stopped)
        {
            try
            {
                // Any exception counts as a failed poll, and the loop keeps going.
                // One general read over Bluetooth: each pass connects to the device again (the
                // autoconnect script of the settings screen's test section).
                com.sylemex.sentiolibrary.bluetooth.GPIOrderManager.getInstance((ZalnovelActivity) session.activity).readGeneral(session.device);
                localSuccess[0] = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                localSuccess[0] = false;
            }

            if (localSuccess[0])
                localSuccessCounts[0]++;
            else
                localFailCounts[0]++;

            localTotalCounts[0]++;

            // Counts are reported on the main thread, since the listener may touch views.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CallbackRunnable(localCallback, localTotalCounts, localSuccessCounts,
                    localFailCounts, localSuccess));

            try
            {
                // At most one poll per second; an interrupt only shortens this wait and does not
                // end the loop.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // While a sync is pending, polling pauses and is checked every 100 ms; a pending
            // update or refresh ends the wait early.
            while (!session.stopped && session.pendingSync)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (session.pendingUpdate)
                    break;
            }
        }
    }
}
