/*
 * Pads NumberPicker values to two digits with leading zeros, so 7 becomes "07". Kinds 2 and 3 and
 * every other kind format identically.
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class ReservationPickerFormatter implements NumberPicker.Formatter {
    public final int kind;

    public ReservationPickerFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String format(int value) {
        switch (this.kind) {
            case 2:
                return String.format("%02d", Integer.valueOf(value));
            case 3:
                return String.format("%02d", Integer.valueOf(value));
            default:
                return String.format("%02d", Integer.valueOf(value));
        }
    }
}
