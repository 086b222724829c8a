/*
 * Formats NumberPicker values to at least two digits with a leading zero, so 5 becomes "05" and 12
 * stays "12". Both branches give the same output for any kind.
 */
package app.callbacks;

import android.widget.NumberPicker;

public final class DeviceSettingsPickerFormatter implements NumberPicker.Formatter {
    public final int kind;

    public DeviceSettingsPickerFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String format(int value) {
        switch (this.kind) {
            case 0:
                return String.format("%02d", Integer.valueOf(value));
            default:
                return String.format("%02d", Integer.valueOf(value));
        }
    }
}
