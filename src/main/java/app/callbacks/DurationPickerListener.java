/*
 * Converts the hours, minutes and seconds chosen in three pickers into one total of seconds when
 * the dialog button is clicked. It then shows a loading dialog on the settings activity and starts
 * a DeviceSettingsTask with that total on a new thread.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import device.ui.ConnectingDialogFragment;

public final class DurationPickerListener implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity activity;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;
    public final NumberPicker secondsPicker;

    public DurationPickerListener(DeviceSettingsActivity activity, NumberPicker hours, NumberPicker minutes, NumberPicker seconds) {
        this.activity = activity;
        hoursPicker = hours;
        minutesPicker = minutes;
        secondsPicker = seconds;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        int hoursValue = hoursPicker.getValue();
        int minutesValue = minutesPicker.getValue();
        int secondsValue = secondsPicker.getValue();
        // Example: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 seconds.
        int seconds = (minutesValue * 60) + (hoursValue * 3600) + secondsValue;
        // The dialog replaces whatever the activity's loadingDialog field held, and it is shown
        // under the tag Loading before the thread starts.
        activity.loadingDialog = new ConnectingDialogFragment();
        activity.loadingDialog.prepare();
        activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
        DevicePresenter presenter = activity.presenter;
        new Thread(new DeviceSettingsTask(presenter, seconds, 0)).start();
    }
}
