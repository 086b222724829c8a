/*
 * Keeps the dialog's green value and green seek bar in step with the green text field. Text that
 * does not parse as an integer, such as an empty field, leaves both unchanged.
 */
package app.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class GreenValueWatcher implements TextWatcher {

    public final ColorPickerDialog dialog;

    public GreenValueWatcher(LocationSettingsActivity.ColorDialog dialog) {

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

        int greenInput;
        try {
            greenInput = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Ignore text that is no number, e.g. an empty field.
            return;
        }
        dialog.green = greenInput;
        // This setProgress comes from code, so the seek bar listener only recomputes the preview
        // and hex text and does not touch this field.
        dialog.greenSeek.setProgress(greenInput);
    }
}
