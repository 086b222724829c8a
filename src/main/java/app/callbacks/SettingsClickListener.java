/*
 * Dispatches clicks on device-settings rows by kind, always acting on the DeviceSettingsActivity
 * that owns the adapter. Kinds 0 and 6 build timer dialogs from dialog_timer, and their OK button
 * passes the pickers to a listener. Kind 2 asks for factory-reset confirmation. The remaining
 * kinds store a new loading dialog on the activity, show it, and then start a background thread on
 * the presenter.
 */
package app.callbacks;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

import util.HeaderUtils;

public final class SettingsClickListener implements View.OnClickListener {

    public final DeviceSettingsAdapter owner;
    public final int kind;

    public SettingsClickListener(DeviceSettingsAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                DeviceSettingsActivity settings = (DeviceSettingsActivity) owner.host;
                AlertDialog.Builder dialog = new AlertDialog.Builder(settings);
                View view = settings.getLayoutInflater().inflate(R.layout.dialog_timer, null);

                // The hours section is hidden, so this dialog sets only minutes and seconds.
                view.findViewById(R.id.linlaHours).setVisibility(View.GONE);

                NumberPicker pickerMinutes = view.findViewById(R.id.pickerMinutes);
                pickerMinutes.setTag("m");
                // Minutes are limited to 0–3, so the longest value is 3 minutes 59 seconds.
                pickerMinutes.setMaxValue(3);
                pickerMinutes.setMinValue(0);
                pickerMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                pickerMinutes.setFormatter(new DeviceSettingsPickerFormatter(0));


                NumberPicker pickerSeconds = view.findViewById(R.id.pickerSeconds);
                pickerSeconds.setTag("s");
                pickerSeconds.setMaxValue(59);
                pickerSeconds.setMinValue(0);
                pickerSeconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                pickerSeconds.setFormatter(new TwoDigitFormatter(1));


                dialog.setView(view);

                // Only the OK button applies the picked values, through SettingsClickListener2; no
                // negative button is set.
                dialog.setPositiveButton(android.R.string.ok, new SettingsClickListener2(settings, pickerMinutes, pickerSeconds));

                dialog.show();


                break;
            case 1:
                settings = (DeviceSettingsActivity) owner.host;
                // Each call replaces settings.loadingDialog with a new dialog tagged "Loading",
                // shown before the worker thread starts.
                settings.loadingDialog = HeaderUtils.createLoadingDialog(settings);
                settings.loadingDialog.prepare();
                settings.loadingDialog.show(settings.getSupportFragmentManager(), "Loading");

                new Thread(new SettingsTaskRunnable(settings.presenter, 1)).start();
                break;
            case 2:
                settings = (DeviceSettingsActivity) owner.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(settings);
                builder.setTitle(settings.getString(R.string.factory_reset));
                builder.setMessage(settings.getString(R.string.are_you_sure_want_reset_factory));
                // Only OK triggers the reset, through SettingsDialogClickListener kind 1; cancel
                // uses the shared CancelClickListener instance.
                builder.setPositiveButton(android.R.string.ok, new SettingsDialogClickListener(settings, 1));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setNegativeButton(android.R.string.cancel, device.ui.CancelClickListener.INSTANCE);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                break;
            case 3:
                settings = (DeviceSettingsActivity) owner.host;
                settings.loadingDialog = HeaderUtils.createLoadingDialog(settings);
                settings.loadingDialog.prepare();
                settings.loadingDialog.show(settings.getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionTask10(settings.presenter, 2)).start();
                break;
            case 4:
                settings = (DeviceSettingsActivity) owner.host;
                settings.loadingDialog = HeaderUtils.createLoadingDialog(settings);
                settings.loadingDialog.prepare();
                settings.loadingDialog.show(settings.getSupportFragmentManager(), "Loading");
                // Kind 4 and the default branch both run DeviceActionRunnable6, with 2 and 1
                // respectively.
                new Thread(new DeviceActionRunnable6(settings.presenter, 2)).start();
                break;
            case 5:
                settings = (DeviceSettingsActivity) owner.host;
                settings.loadingDialog = HeaderUtils.createLoadingDialog(settings);
                settings.loadingDialog.prepare();
                settings.loadingDialog.show(settings.getSupportFragmentManager(), "Loading");
                // The presenter is read into a final local at click time, and the lambda on the
                // new thread uses that value.
                final DevicePresenter validatePresenter = settings.presenter;
                new Thread(() -> {
                    // Runs the device's own kit validation; the outcome closes the loading dialog
                    // (DeviceSettingsTask2 0 success, 1 error).
                    ConnectionTarget screen = validatePresenter.activity;
                    try {
                        // validate gets a new ContentValues and a one-element int array, and
                        // neither is read afterwards; only the boolean result is used.
                        boolean valid = validatePresenter.device.validate((android.content.Context) screen, new android.content.ContentValues(), new int[1]);
                        // The result goes to the main looper. A FailureDeviceActionException is
                        // reported the same way as an invalid result, and other exceptions are not
                        // caught, so they end the thread.
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new DeviceSettingsTask2(screen, valid ? 0 : 1));
                    } catch (com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException e) {
                        e.printStackTrace();
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new DeviceSettingsTask2(screen, 1));
                    }
                }).start();
                break;
            case 6:
                settings = (DeviceSettingsActivity) owner.host;
                dialog = new AlertDialog.Builder(settings);
                view = settings.getLayoutInflater().inflate(R.layout.dialog_timer, null);

                NumberPicker pickerHours = view.findViewById(R.id.pickerHours);
                pickerHours.setTag("h");
                pickerHours.setVisibility(View.VISIBLE);
                // Hours run 0–24, while minutes and seconds run 0–59.
                pickerHours.setMaxValue(24);
                pickerHours.setMinValue(0);
                pickerHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                pickerHours.setFormatter(new PickerZeroPadFormatter(2));

                pickerMinutes = view.findViewById(R.id.pickerMinutes);
                pickerMinutes.setTag("m");
                pickerMinutes.setMaxValue(59);
                pickerMinutes.setMinValue(0);
                pickerMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                pickerMinutes.setFormatter(new ZeroPadFormatter());

                // HourPickerListener gets the minutes picker to act on when the hour changes.
                pickerHours.setOnValueChangedListener(new HourPickerListener(pickerMinutes));

                pickerSeconds = view.findViewById(R.id.pickerSeconds);
                pickerSeconds.setTag("s");
                pickerSeconds.setMaxValue(59);
                pickerSeconds.setMinValue(0);
                pickerSeconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                pickerSeconds.setFormatter(new DeviceSettingsPickerFormatter(1));

                dialog.setView(view);

                // DurationPickerListener reads all three pickers when OK is pressed.
                dialog.setPositiveButton(android.R.string.ok, new DurationPickerListener(settings, pickerHours, pickerMinutes, pickerSeconds));

                dialog.show();
                break;
            default:
                settings = (DeviceSettingsActivity) owner.host;
                settings.loadingDialog = HeaderUtils.createLoadingDialog(settings);
                settings.loadingDialog.prepare();
                settings.loadingDialog.show(settings.getSupportFragmentManager(), "Loading");
                new Thread(new DeviceActionRunnable6(settings.presenter, 1)).start();


        }
    }
}
