/*
 * Formats NumberPicker values zero-padded to at least two digits, so 5 becomes "05" and 12 stays
 * "12"; both kinds give the same output.
 */
package app.callbacks;

import android.widget.NumberPicker;

// Custom formatter to enforce two-digit format
public final class TwoDigitFormatter  implements NumberPicker.Formatter {

    public final int kind;

    public TwoDigitFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String format(int value) {
        switch (kind) {
            case 0:
                return String.format("%02d", value);
            default:
                return String.format("%02d", value);
        }
    }
}
