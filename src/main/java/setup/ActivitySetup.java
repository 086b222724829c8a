package setup;

import android.app.Activity;

import com.sylemex.zalnovel.user.checks.ZalnovelCheckManager;

/**
 * Set-up of the phone data screen: the status of the phone's checks that the screen lists is sent
 * to the server (mobile/update), so that support sees the same data as the user.
 */
public final class ActivitySetup {

    public final Activity activity;

    public ActivitySetup(Activity activity) {
        this.activity = activity;
        // The upload runs as soon as the set-up is built, so each new instance sends the status
        // again.
        ZalnovelCheckManager.uploadChecksStatus(activity,
                ZalnovelCheckManager.getAllChecksForDevice(activity.getApplicationContext()));
    }
}
