/*
 * Limits the minute picker whenever the hour picker changes: hour 24 pins minutes to 0, and any
 * other hour allows 0 to 59.
 */
package app.callbacks;

import android.widget.NumberPicker;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class HourPickerListener implements NumberPicker.OnValueChangeListener {
    public final NumberPicker picker;

    public HourPickerListener(NumberPicker numberPicker) {
        this.picker = numberPicker;
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
        int index = DeviceSettingsActivity.DEFAULT_VALUE;
        NumberPicker minutePicker = picker;
        // setValue(0) comes before setMaxValue(0), so the value is already in range when the range
        // shrinks; for example, 24:30 becomes 24:00.
        if (newValue == 24) {
            minutePicker.setValue(0);
            minutePicker.setMaxValue(0);
        } else {
            minutePicker.setMaxValue(59);
        }
    }
}
