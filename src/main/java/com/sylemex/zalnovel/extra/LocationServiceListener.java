package com.sylemex.zalnovel.extra;

import android.widget.CompoundButton;

/**
 * Checked-change listener for the location service buttons. It ignores every change, so that
 * choice is never saved.
 */
public final class LocationServiceListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Selecting a location service has no effect.
    }
}
