/*
 * A colour picker tied to the location settings screen: the constructor passes the activity up to
 * ColorDialog as both callback and context, and also keeps it in activity.
 */
package com.sylemex.zalnovel.location;

import android.content.Context;

public final class ColorPickerDialog extends LocationSettingsActivity.ColorDialog {
    private final LocationSettingsActivity activity;

    public ColorPickerDialog(LocationSettingsActivity callback, Context context) {
        super(callback, context);
        this.activity = callback;
    }

}
