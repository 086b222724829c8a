/*
 * Runs a toggle step, and action decides how target is read. Action 0 treats target as a
 * SettingsToggle and applies state 0. Any other value treats it as a Dispatcher and re-enables
 * that dispatcher's toggle.
 */
package device.ui;

import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.sentiolibrary.ui.SettingsToggle.Dispatcher;

public final class SettingsDispatchRunnable implements Runnable
{
    public final int action;
    /**
     * Must be a SettingsToggle when action is 0 and a Dispatcher otherwise, or the cast in run
     * throws ClassCastException.
     */
    public final Object target;

    public SettingsDispatchRunnable(int action, Object target)
    {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
                ((SettingsToggle) target).applyState(0);
                return;
            default:
                SettingsToggle toggle = ((Dispatcher) target).toggle;
                toggle.views.layout.setClickable(true);
                toggle.views.layout.setEnabled(true);
                toggle.stateSemaphore.release();
                toggle.swapViews(toggle.activeView, toggle.inactiveView, 500);
        }
    }
}
