package app.devices;

import android.app.Activity;
import android.view.View;

/**
 * Closes its screen when the view it is set on is clicked.
 */
public final class ActivityFinishClickListener implements View.OnClickListener {

    public final Activity activity;

    public ActivityFinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only finishes; any result for the calling screen must be set before the click.
        this.activity.finish();
    }
}
