/*
 * Handles the positive button of one of two device settings dialogs, with the mode chosen by the
 * constructor that was called. Mode 0 reads a text entry and a picker value, shows a loading
 * dialog and starts a Bluetooth connect task with them on a new thread. Mode 1 turns two pickers
 * into a number of seconds. If that number falls within range, it starts a device action with it
 * on a new thread; otherwise it asks the activity to show its invalid-time dialog.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentManager;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import device.ui.ConnectingDialogFragment;

public final class SettingsClickListener2 implements DialogInterface.OnClickListener {
    public final DeviceSettingsActivity settingsActivity;
    /**
     * Holds an EditText in mode 0 and the second NumberPicker in mode 1; onClick casts it back
     * according to mode.
     */
    public final View input;
    public final NumberPicker picker;
    public final int mode;

    public SettingsClickListener2(DeviceSettingsActivity settingsActivity, EditText input, NumberPicker picker) {
        this.mode = 0;
        this.settingsActivity = settingsActivity;
        this.input = (View) input;
        this.picker = picker;
    }
    public SettingsClickListener2(DeviceSettingsActivity settingsActivity, NumberPicker picker, NumberPicker input) {
        this.mode = 1;
        this.settingsActivity = settingsActivity;
        this.picker = picker;
        this.input = (View) input;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        DeviceSettingsActivity activity = this.settingsActivity;
        View v = this.input;
        NumberPicker picker = this.picker;
        switch (this.mode) {
            case 0: {
                EditText input = (EditText) v;

                // An empty entry does nothing at all: no loading dialog and no task.
                if (input.getText().length() > 0) {
                    // The text is upper-cased using the default locale before it is passed on.
                    String text = input.getText().toString().toUpperCase();
                    int acc = picker.getValue();

                    // The loading fragment is stored on the activity before it is shown, which
                    // keeps it reachable from there.
                    activity.loadingDialog = new ConnectingDialogFragment();
                    activity.loadingDialog.prepare();
                    ConnectingDialogFragment fragment = activity.loadingDialog;
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragment.show(fragmentManager, "Loading");
                    DevicePresenter presenter = activity.presenter;
                    BluetoothConnectTask task = new BluetoothConnectTask(presenter, text, acc);
                    Thread thread = new Thread(task);
                    thread.start();
                }

                break;
            }
            case 1: {
                NumberPicker input = (NumberPicker) v;

                // The first picker counts minutes and the second seconds, e.g. 1 and 30 give 90
                // seconds.
                int hours = picker.getValue() * 60;
                int minutes = input.getValue();
                int mins = hours + minutes;

                DevicePresenter presenter = activity.presenter;
                // Only 15 to 180 seconds inclusive is accepted; values outside it show the
                // invalid-time dialog instead.
                if (mins >= 15 && mins <= 180) {
                    // For example, 0 and 10 give 10, which is below 15 and shows the dialog
                    // instead, while 3 and 0 give 180, which is still accepted and passed with 1
                    // as the second argument.
                    DeviceActionRunnable8 task = new DeviceActionRunnable8(mins, 1, presenter);
                    Thread thread = new Thread(task);
                    thread.start();
                } else {
                    DeviceSettingsActivity target = (DeviceSettingsActivity) presenter.activity;
                    target.showInvalidTimeDialog();
                }

                break;
            }
        }

    }
}
