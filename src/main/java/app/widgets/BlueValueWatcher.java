/*
 * Copies a number typed into the blue text field to the dialog's blue value and blue seek bar. It
 * acts only after the text changes, and text that does not parse as an integer changes nothing.
 */
package app.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class BlueValueWatcher implements TextWatcher {

    public final ColorPickerDialog dialog;

    public BlueValueWatcher(LocationSettingsActivity.ColorDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        int blueInput;
        try {
            blueInput = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Ignore text that is no number, e.g. an empty field.
            return;
        }
        dialog.blue = blueInput;
        // This call comes from code, so the seek bar listener sees fromUser false. It redraws the
        // preview and hex code but does not write back into this text field.
        dialog.blueSeek.setProgress(blueInput);
    }
}
