/*
 * Applies a toggle outcome chosen by action. Action 0 shows the pause icon, and 1 sets the toggle
 * state to true and applies state 1. Action 2 applies state 0 with a lock-action error. Any other
 * value applies state 1.
 */
package device.ui;

import android.app.AlertDialog;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

public final class SettingsStatusRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsStatusRunnable(SettingsToggle toggle, int action)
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
                // This is the only branch here that calls setState, and it does so before
                // applyState(1).
                toggle.setState(true);
                toggle.applyState(1);
                return;
            case 2:
                toggle.applyState(0);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_action)).setPositiveButton(android.R.string.ok, null).show();
                return;
            default:
                toggle.applyState(1);
        }
    }
}
