package app.ui;

import android.annotation.SuppressLint;
import android.widget.NumberPicker;

/**
 * Shows NumberPicker hour values zero-padded to two digits, so 7 is shown as "07", formatted with
 * the default locale.
 */
public final class HoursFormatter implements NumberPicker.Formatter {

    @SuppressLint("DefaultLocale")
    @Override
    public String format(int i) {
        return String.format("%02d", i);
    }
}
