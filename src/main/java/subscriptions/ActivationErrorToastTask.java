package subscriptions;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

/**
 * Posted to the main thread after a subscription activation: kind 0 (info screen) an unknown error,
 * kind 1 (activation screen) the subscription is cancelled.
 */
public final class ActivationErrorToastTask implements Runnable {
    /**
     * Must be a Context; the cast happens only when the task runs.
     */
    public final Object activity;
    public final int kind;

    public ActivationErrorToastTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 shows the cancelled message, not just kind 1.
        if (kind == 0) {
            Toast.makeText((Context) activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText((Context) activity, R.string.subscription_cancelled, Toast.LENGTH_SHORT).show();
        }
    }
}
