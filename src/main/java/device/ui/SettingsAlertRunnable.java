/*
 * Puts a SettingsToggle into state 1 and shows an OK-only error alert chosen by action. Action 0
 * gives the low-battery message, which names the device's desc. Any other value gives the
 * physically-open message.
 */
package device.ui;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

public final class SettingsAlertRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsAlertRunnable(SettingsToggle toggle, int action)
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
                // The state is applied before the alert is built, so the toggle is already reset
                // while the message is shown.
                toggle.applyState(1);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_battery_low, new Object[]{toggle.device.desc})).setPositiveButton(android.R.string.ok, null).show();
                return;
            default:
                toggle.applyState(1);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_physically_open)).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
