package app.ui;

import android.annotation.SuppressLint;
import android.widget.NumberPicker;

/**
 * Zero-pads NumberPicker minute values to two digits, so 5 is shown as "05" beside the hour
 * picker.
 */
public final class MinutesFormatter implements NumberPicker.Formatter {

    @SuppressLint("DefaultLocale")
    @Override
    public String format(int i) {
        return String.format("%02d", i);
    }
}
