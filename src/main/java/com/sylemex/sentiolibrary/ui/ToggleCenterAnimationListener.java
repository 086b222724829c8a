package com.sylemex.sentiolibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import device.ui.SettingsToggleRunnable;

/**
 * End of the move of the circle to the middle after a tap on a roller's middle: shows the middle
 * progress and stops the roller off the main thread (SettingsToggleRunnable case 0).
 */
public final class ToggleCenterAnimationListener extends AnimatorListenerAdapter
{
    public final SettingsToggle toggle;

    public ToggleCenterAnimationListener(SettingsToggle toggle)
    {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        this.toggle.views.pauseIcon.setVisibility(View.GONE);
        this.toggle.views.centerProgress.setVisibility(View.VISIBLE);
        new Thread(new SettingsToggleRunnable(this.toggle, 0)).start();
    }
}
