package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

/**
 * Converts the picked hours and minutes into total minutes and hands them to the presenter on a
 * background thread.
 */
public final class SirenTimePickerListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity activity;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;

    public SirenTimePickerListener(DeviceSettingsActivity deviceSettingsActivity, NumberPicker hourPicker, NumberPicker minutePicker) {
        this.activity = deviceSettingsActivity;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceSettingsActivity deviceSettingsActivity = this.activity;
        NumberPicker hourPicker = this.hourPicker;
        NumberPicker minutePicker = this.minutePicker;
        deviceSettingsActivity.getClass();
        // The two pickers are minutes and seconds: 2 and 5 give 125 seconds.
        int value = minutePicker.getValue() + (hourPicker.getValue() * 60);
        DevicePresenter deviceSettingsPresenter = deviceSettingsActivity.presenter;
        deviceSettingsPresenter.getClass();
        // Runs off the main thread, since the presenter work can block.
        new Thread(new DeviceActionRunnable8(value, 2, deviceSettingsPresenter)).start();
    }
}
