package subscriptions;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

/**
 * Posted to the main thread after a subscription activation: kind 0 (info screen) the subscription is
 * in use in another location, kind 1 (activation screen) it has expired.
 */
public final class UpdateErrorToastTask implements Runnable {
    public final Object activity;
    public final int kind;

    public UpdateErrorToastTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0 is treated as kind 1, which reports expiry.
        if (kind == 0) {
            Toast.makeText((Context) activity, R.string.error_subscription_already_in_use, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText((Context) activity, R.string.subscription_expired, Toast.LENGTH_SHORT).show();
        }
    }
}
