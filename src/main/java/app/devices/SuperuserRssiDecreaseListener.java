/*
 * Handles two different superuser settings buttons, chosen by the action code. Code 0 toggles the
 * location service section between visible and gone, then refreshes the screen. Any other code
 * lowers the scan detection RSSI limit by 1, saves it to the activity's preferences and shows it
 * in dBm.
 */
package app.devices;

import android.content.SharedPreferences;
import android.view.View;

import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;

public final class SuperuserRssiDecreaseListener implements View.OnClickListener {

    public final int action;

    public final ZalnovelSuperuserSettingsActivity activity;

    public SuperuserRssiDecreaseListener(final ZalnovelSuperuserSettingsActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0:
                if (this.activity.locationServiceContent.getVisibility() == View.VISIBLE) {
                    this.activity.locationServiceContent.setVisibility(View.GONE);
                } else {
                    this.activity.locationServiceContent.setVisibility(View.VISIBLE);
                }
                this.activity.refreshViews();
                return;
            default:
                // Example: -70 becomes -71 dBm, with no lower bound. apply writes the preference
                // in the background.
                this.activity.scanDetectionRssiLimit = this.activity.scanDetectionRssiLimit - 1;
                final SharedPreferences.Editor editor = this.activity.getPreferences().edit();
                editor.putInt("scan_detection_rssi_limit", this.activity.scanDetectionRssiLimit);
                editor.apply();
                this.activity.detectionModeExtraValue.setText(String.format("%sdBm", this.activity.scanDetectionRssiLimit));
        }
    }
}
