/*
 * Keeps the fragment's currentValue and the value label in step with the SeekBar as it moves.
 */
package device.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    public final SeekBarDialogFragment dialog;
    public final TextView valueView;

    public SeekBarListener(SeekBarDialogFragment dialog, TextView valueView)
    {
        this.dialog = dialog;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Turns progress back into a value by adding minValue; with min 0, progress 40 gives 40.
        // It runs for programmatic changes too, since fromUser is ignored.
        int value = this.dialog.currentValue = progress + this.dialog.minValue;
        this.valueView.setText(Integer.toString(value));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
