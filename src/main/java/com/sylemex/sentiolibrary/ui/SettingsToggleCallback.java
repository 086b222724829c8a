package com.sylemex.sentiolibrary.ui;

/**
 * Holds the toggle for app.utilities.UiTaskRunnable, which re-enables it and frees its
 * stateSemaphore.
 */
public final class SettingsToggleCallback
{
    public final SettingsToggle toggle;

    public SettingsToggleCallback(SettingsToggle toggle)
    {
        this.toggle = toggle;
    }
}
