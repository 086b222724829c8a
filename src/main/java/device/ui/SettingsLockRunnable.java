/*
 * Runs one toggle UI step chosen by action. Action 0 hides all three progress bars and slides the
 * circle back to the centre. Action 1 applies state 1 and shows a lock-action error. Any other
 * value applies state 0 and shows a not-calibrated error.
 */
package device.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.sylemex.sentiolibrary.ui.ToggleCenterAnimationListener;

public final class SettingsLockRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsLockRunnable(SettingsToggle toggle, int action)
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
                // Slides from the circle's current x to toggleWidth / 2 - circleRadius; width 200
                // and radius 30 give 70. ToggleCenterAnimationListener handles the end after 250
                // ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(toggle.views.toggleCircle, "x", toggle.views.toggleCircle.getX(), toggle.toggleWidth / 2.0F - toggle.circleRadius);
                animator.addListener(new ToggleCenterAnimationListener(toggle));
                animator.setDuration(250L).start();
                return;
            case 1:
                // Both alert branches set the toggle state before building the dialog, so the
                // toggle shows its final state behind the message.
                toggle.applyState(1);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_action)).setPositiveButton(android.R.string.ok, null).show();
                return;
            default:
                toggle.applyState(0);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_device_not_calibrated)).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
