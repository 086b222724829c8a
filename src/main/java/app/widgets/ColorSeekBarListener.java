package app.widgets;

import android.graphics.Color;
import android.widget.SeekBar;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

/**
 * Updates the text field and value of whichever channel seek bar moved, then redraws the preview
 * and html code.
 */
public final class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final ColorPickerDialog dialog;

    public ColorSeekBarListener(LocationSettingsActivity.ColorDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Check if it was the user who changed the value.
        if (fromUser) {

            // Set the corresponding textfields and variables with the new values.
            if (seekBar.equals(dialog.redSeek)) {

                dialog.redText.setText(String.valueOf(progress));
                dialog.red = progress;
            } else if (seekBar.equals(dialog.greenSeek)) {

                dialog.greenText.setText(String.valueOf(progress));
                dialog.green = progress;
            } else if (seekBar.equals(dialog.blueSeek)) {

                dialog.blueText.setText(String.valueOf(progress));
                dialog.blue = progress;
            }
        }

        // Set the color in the preview window and the textbox.
        int color = Color.rgb(dialog.red, dialog.green, dialog.blue);
        dialog.colorPreview.setBackgroundColor(color);
        // The alpha byte is masked off; for example red 255, green 128, blue 0 gives "#FF8000".
        dialog.htmlCodeText.setText(String.format("#%06X", (0xFFFFFF & color)));
    }
}
