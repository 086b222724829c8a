/*
 * Formats number picker values zero-padded to at least two digits, so 5 becomes 05 and 123 stays
 * 123. Both mode branches give the same result.
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class TwoDigitFormatter3 implements NumberPicker.Formatter {
    public final int mode;

    public TwoDigitFormatter3(int mode) {
        this.mode = mode;
    }

    @Override
    public final String format(int value) {
        switch (mode) {
            case 1:
                return String.format("%02d", value);
            default:
                return String.format("%02d", value);
        }
    }
}
