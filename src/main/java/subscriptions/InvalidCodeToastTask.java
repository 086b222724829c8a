package subscriptions;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

import subscription.SubscriptionInfoView;

/**
 * Posted to the main thread after a subscription activation or a location change: kind 0 redraws the
 * info screen after its location was changed, kinds 1 and 2 say the code does not exist.
 */
public final class InvalidCodeToastTask implements Runnable {
    public final Object activity;
    public final int kind;

    public InvalidCodeToastTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 needs activity to implement SubscriptionInfoView; every other kind needs only a
        // Context.
        if (kind == 0) {
            ((SubscriptionInfoView) activity).updateUi();
        } else {
            Toast.makeText((Context) activity, R.string.subscription_invalid_code, Toast.LENGTH_SHORT).show();
        }
    }
}
