/*
 * Changes the toggle's progress bars by action. Action 0 hides the right, left and centre bars,
 * and 1 shows the left bar. Any other value applies state 1 without touching visibility.
 */
package device.ui;

import android.view.View;

import com.sylemex.sentiolibrary.ui.SettingsToggle;

public final class SettingsVisibilityRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsVisibilityRunnable(SettingsToggle toggle, int action)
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
                toggle.views.rightProgress.setVisibility(View.GONE);
                toggle.views.leftProgress.setVisibility(View.GONE);
                toggle.views.centerProgress.setVisibility(View.GONE);
                return;
            case 1:
                // Only the left bar changes; the other two keep whatever visibility they had.
                toggle.views.leftProgress.setVisibility(View.VISIBLE);
                return;
            default:
                toggle.applyState(1);
        }
    }
}
