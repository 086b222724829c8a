package subscriptions;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

/**
 * Posted to the main thread after a subscription activation: the device already has an active
 * subscription (both screens).
 */
public final class AlreadyActiveToastTask implements Runnable {
    /**
     * Must be a Context; the cast happens only when the task runs.
     */
    public final Object activity;
    public final int kind;

    public AlreadyActiveToastTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // kind is ignored: both screens show the same message.
        Toast.makeText((Context) activity, R.string.subscription_device_already_active, Toast.LENGTH_SHORT).show();
    }
}
