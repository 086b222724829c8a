/*
 * Handles two superuser settings buttons by action code. Code 0 toggles the activity section
 * between visible and gone, then refreshes the screen. Any other code lowers the scan detection
 * time by 50, stores it as a long preference and shows it with an ms suffix.
 */
package app.devices;

import android.content.SharedPreferences;
import android.view.View;

import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;

public final class SuperuserScanMsDecreaseListener implements View.OnClickListener {

    public final int action;

    public final ZalnovelSuperuserSettingsActivity activity;

    public SuperuserScanMsDecreaseListener(final ZalnovelSuperuserSettingsActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0:
                if (this.activity.activityContent.getVisibility() == View.VISIBLE) {
                    this.activity.activityContent.setVisibility(View.GONE);
                } else {
                    this.activity.activityContent.setVisibility(View.VISIBLE);
                }
                this.activity.refreshViews();
                return;
            default:
                // Example: 300 becomes 250 ms. Nothing here stops the value from reaching zero or
                // going below it.
                this.activity.scanDetectionMs = this.activity.scanDetectionMs - 50;
                final SharedPreferences.Editor editor = this.activity.getPreferences().edit();
                editor.putLong("scan_detection_ms", this.activity.scanDetectionMs);
                editor.apply();
                this.activity.detectionModeExtraValue.setText(String.format("%sms", this.activity.scanDetectionMs));
        }
    }
}
