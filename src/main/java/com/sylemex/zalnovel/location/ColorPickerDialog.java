package com.sylemex.zalnovel.location;

import android.content.Context;

import app.widgets.BaseColorPickerDialog;

/**
 * Color picker that keeps the settings activity so the chosen color can be applied to it.
 */
public final class ColorPickerDialog extends BaseColorPickerDialog {
    private final LocationSettingsActivity activity;

    public ColorPickerDialog(LocationSettingsActivity callback, Context context) {
        super(context);
        this.activity = callback;
    }

}
