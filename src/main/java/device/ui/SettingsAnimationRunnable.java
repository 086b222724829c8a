/*
 * Runs one toggle UI step chosen by action. Action 0 slides the circle back to the centre, and 1
 * shows the right-hand progress bar. Any other value sets the toggle state to false and applies
 * state 0.
 */
package device.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.sentiolibrary.ui.ToggleAnimationListener;

public final class SettingsAnimationRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsAnimationRunnable(SettingsToggle toggle, int action)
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
                View circle = toggle.views.toggleCircle;
                // Slide the circle back to the middle of the toggle
                ObjectAnimator animator = ObjectAnimator.ofFloat(circle, "x", toggle.views.toggleCircle.getX(), toggle.toggleWidth / 2.0F - toggle.circleRadius);
                // ToggleAnimationListener is told when this 250 ms slide ends.
                animator.addListener(new ToggleAnimationListener(toggle));
                animator.setDuration(250L).start();
                return;
            case 1:
                toggle.views.rightProgress.setVisibility(View.VISIBLE);
                return;
            default:
                toggle.setState(false);
                toggle.applyState(0);
        }
    }
}
