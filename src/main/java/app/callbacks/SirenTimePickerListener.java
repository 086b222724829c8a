package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

/**
 * Converts the picked minutes and seconds into total seconds and hands them to the presenter on a
 * background thread.
 */
public final class SirenTimePickerListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity activity;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;

    public SirenTimePickerListener(DeviceSettingsActivity deviceSettingsActivity, NumberPicker minutePicker, NumberPicker secondPicker) {
        this.activity = deviceSettingsActivity;
        this.minutePicker = minutePicker;
        this.secondPicker = secondPicker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceSettingsActivity deviceSettingsActivity = this.activity;
        NumberPicker minutePicker = this.minutePicker;
        NumberPicker secondPicker = this.secondPicker;
        // Throws NullPointerException right here when the activity is null, before either picker
        // is read.
        deviceSettingsActivity.getClass();
        // The two pickers are minutes and seconds: 2 and 5 give 125 seconds.
        int value = secondPicker.getValue() + (minutePicker.getValue() * 60);
        DevicePresenter deviceSettingsPresenter = deviceSettingsActivity.presenter;
        // A null presenter fails here on the calling thread rather than later inside the new
        // thread.
        deviceSettingsPresenter.getClass();
        // Runs off the main thread, since the presenter work can block.
        new Thread(new DeviceActionRunnable8(value, 2, deviceSettingsPresenter)).start();
    }
}
