package subscriptions;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

import android.app.Activity;

/**
 * Posted to the main thread after a subscription activation; kind 0 (info screen) shows the
 * confirmation and closes the screen with RESULT_OK, kind 1 (activation screen, which closes
 * itself) only shows the confirmation.
 */
public final class ActivatedFinishTask implements Runnable {
    public final Object activity;
    public final int kind;

    public ActivatedFinishTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // activity must be a Context; for kind 0 it must also be an Activity, or the cast below
        // fails.
        Toast.makeText((Context) activity, R.string.subscription_activated, Toast.LENGTH_SHORT).show();
        if (kind == 0) {
            Activity screen = (Activity) activity;
            // The result is set before finish so the calling screen receives RESULT_OK.
            screen.setResult(Activity.RESULT_OK);
            screen.finish();
        }
    }
}
