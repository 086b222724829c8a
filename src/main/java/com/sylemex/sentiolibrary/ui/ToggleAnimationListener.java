package com.sylemex.sentiolibrary.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of the move of the circle to the middle after a tap on a side: starts the device action
 * the tap asked for.
 */
public final class ToggleAnimationListener extends AnimatorListenerAdapter
{
    public final SettingsToggle toggle;

    public ToggleAnimationListener(SettingsToggle toggle)
    {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        this.toggle.startAction();
    }
}
