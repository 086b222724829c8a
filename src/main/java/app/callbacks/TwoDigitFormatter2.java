/*
 * Formats picker numbers with at least two digits, so 5 shows as "05".
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class TwoDigitFormatter2 implements NumberPicker.Formatter {

    @Override
    public final String format(int value) {
        return String.format("%02d", value);
    }
}
