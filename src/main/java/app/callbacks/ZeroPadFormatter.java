/*
 * Pads NumberPicker values to two digits, so 5 shows as "05" and 42 stays "42".
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class ZeroPadFormatter implements NumberPicker.Formatter {
    @Override
    public final String format(int value) {
        return String.format("%02d", (Object[])new Integer[]{value});
    }
}
