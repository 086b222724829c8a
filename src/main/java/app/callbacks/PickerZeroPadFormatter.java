/*
 * Renders NumberPicker values padded to two digits; both branches use "%02d", so type does not
 * change the output: 7 gives "07", 12 stays "12" and 123 stays "123".
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class PickerZeroPadFormatter implements NumberPicker.Formatter {
    public final int type;

    public PickerZeroPadFormatter(int type) {
        this.type = type;
    }

    @Override
    public final String format(int value) {
        switch (this.type) {
            case 1:
                return String.format("%02d", (Object[])new Integer[]{value});
            default:
                return String.format("%02d", (Object[])new Integer[]{value});
        }
    }
}
