/*
 * Sets the device's disable timer from a duration picked in hour, minute and second pickers when a
 * dialog button is pressed. It shows a configuring loading dialog on the settings activity, turns
 * the three picker values into one count of seconds and passes that count to the presenter's
 * disableTimer.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import device.ui.ConnectingDialogFragment;

public final class DisableTimerPickerListener implements DialogInterface.OnClickListener {
    public final Object host;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;

    public DisableTimerPickerListener(DeviceSettingsActivity activity, NumberPicker hourPicker, NumberPicker minutePicker, NumberPicker secondPicker) {
        host = activity;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.secondPicker = secondPicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast always holds, because the constructor accepts only a DeviceSettingsActivity.
        DeviceSettingsActivity activity = (DeviceSettingsActivity) host;
        String message = activity.getString(R.string.configuring);
        activity.loadingDialog = new ConnectingDialogFragment(message);
        activity.loadingDialog.prepare();
        activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
        // For example, 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725 seconds.
        int totalSeconds = hourPicker.getValue() * 3600
                + minutePicker.getValue() * 60
                + secondPicker.getValue();
        activity.presenter.disableTimer(totalSeconds);
    }
}
