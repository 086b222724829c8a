/*
 * Applies a toggle outcome chosen by action. Action 0 only shows the pause icon, and 1 applies
 * state 1 with a not-calibrated alert. Action 2 applies state 0 with a low-battery alert naming
 * the device. Any other value just applies state 1.
 */
package device.ui;

import android.app.AlertDialog;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

public final class SettingsBatteryRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsBatteryRunnable(SettingsToggle toggle, int action)
    {
        this.action = action;
        this.toggle = toggle;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
                toggle.views.pauseIcon.setVisibility(View.VISIBLE);
                return;
            case 1:
                toggle.applyState(1);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_device_not_calibrated)).setPositiveButton(android.R.string.ok, null).show();
                return;
            case 2:
                // Unlike the other alert branch here, this one leaves the toggle in state 0.
                toggle.applyState(0);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_battery_low, new Object[]{toggle.device.desc})).setPositiveButton(android.R.string.ok, null).show();
                return;
            default:
                toggle.applyState(1);
        }
    }
}
