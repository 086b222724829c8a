/*
 * Copies a number typed into the red text field to the dialog's red value and red seek bar. Text
 * that is not an integer changes nothing.
 */
package app.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class RedValueWatcher implements TextWatcher {

    public final ColorPickerDialog dialog;

    public RedValueWatcher(LocationSettingsActivity.ColorDialog dialog) {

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

        int redInput;
        try {
            redInput = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Ignore text that is no number, e.g. an empty field.
            return;
        }
        dialog.red = redInput;
        // Called from code, so the seek bar listener sees fromUser false. It redraws the preview
        // and hex code without writing back into this text field.
        dialog.redSeek.setProgress(redInput);
    }
}
