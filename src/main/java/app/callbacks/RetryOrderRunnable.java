/*
 * Stress loop run on a background thread against one device. Each round sends a relay-delay order
 * with ledValue or a shutdown test, tallies the outcome in one-element arrays shared with the
 * creator, and posts a ValueSetterRunnable so the listener sees the counts on the main thread.
 * Rounds are at least one second apart, and between rounds the loop polls the presenter's stopped,
 * pendingSync and pendingUpdate flags.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

/**
 * Repeats a relay-delay order, or a shutdown test when ledValue is null, until
 * presenter.stopped becomes set.
 */
public final class RetryOrderRunnable implements Runnable {
    public final DevicePresenter presenter;
    public final Integer ledValue;
    /**
     * Slot 0 holds the outcome of the latest round; the counters also use slot 0, so the caller
     * sees them grow through its own array references.
     */
    public final boolean[] successFlags;
    public final long[] successCounts;
    public final long[] failureCounts;
    public final long[] totalCounts;
    public final ValueCallback listener;

    public RetryOrderRunnable(
            final DevicePresenter presenter,
            final Integer ledValue,
            final boolean[] successFlags,
            final long[] successCounts,
            final long[] failureCounts,
            final long[] totalCounts,
            final TestResultListener listener
    ) {
        this.presenter = presenter;
        this.ledValue = ledValue;
        this.successFlags = successFlags;
        this.successCounts = successCounts;
        this.failureCounts = failureCounts;
        this.totalCounts = totalCounts;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // stopped is checked only between rounds, so a stop takes effect after the current order,
        // the one-second sleep and the sync wait.
        while (!this.presenter.stopped) {
            try {
                if (this.ledValue != null) {
                    ZalnovelActivity activity = (ZalnovelActivity) this.presenter.activity;
                    int intValue = this.ledValue;
                    this.presenter.callbacks.getClass();
                    GPIOrderManager.getInstance(activity).delayRelayAction(this.presenter.device, intValue);
                } else {
                    ZalnovelActivity activity = (ZalnovelActivity) this.presenter.activity;
                    this.presenter.callbacks.getClass();
                    GPIOrderManager.getInstance(activity).testShutdown(this.presenter.device);
                }

                this.successFlags[0] = true;
            } catch (final Exception e) {
                e.printStackTrace();
                this.successFlags[0] = false;
            }

            if (this.successFlags[0]) {
                this.successCounts[0]++;
            } else {
                this.failureCounts[0]++;
            }

            // With arrays that start at zero, total stays equal to success plus failure, e.g. 3
            // successes and 1 failure give 4.
            this.totalCounts[0]++;
            // The posted runnable gets the same arrays, not copies, so it reads whatever values
            // they hold when it finally runs.
            new Handler(Looper.getMainLooper()).post(
                    new ValueSetterRunnable(
                            this.listener,
                            this.totalCounts,
                            this.successCounts,
                            this.failureCounts,
                            this.successFlags
                    )
            );

            try {
                // An interrupt is printed and ignored, so interrupting the thread does not end the
                // loop.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            // While pendingSync is set, polls every 100 ms; the wait ends when pendingSync clears,
            // pendingUpdate is set, or stopped is set.
            while (!this.presenter.stopped)
                if (this.presenter.pendingSync) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (this.presenter.pendingUpdate)
                        break;
                } else
                    break;
        }
    }
}
