/*
 * Click listener for the rows of the device settings list; actionId, fixed when the adapter
 * creates it, picks the branch. Each branch reaches the DeviceSettingsActivity through the adapter
 * and opens a dialog, starts another screen for a result, or shows a loading dialog and runs a
 * device command on a new thread, so the click never waits on the device. Any actionId outside 0–8
 * opens the access-level screen.
 */
package app.callbacks;

import device.ui.ConnectingDialogFragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;


import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

public final class SettingsClickListener4 implements View.OnClickListener {
    /**
     * Values 0–8 have their own branch in onClick; every other value falls to default.
     */
    public final int actionId;
    public final DeviceSettingsAdapter owner;

    public SettingsClickListener4(DeviceSettingsAdapter deviceSettingsAdapter, int actionId) {
        this.actionId = actionId;
        this.owner = deviceSettingsAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {
                DeviceSettingsAdapter adapter = owner;
                // Only this branch uses adapter.activity; the others cast adapter.host to
                // DeviceSettingsActivity.
                Context context = adapter.activity;
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.update_time))
                        .setMessage(context
                                .getString(R.string.are_you_sure_want_update_time))
                        .setPositiveButton(android.R.string.ok, new DialogActionClickListener(0, adapter))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.cancel, AppUtils.looperExecutor)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                return;
            }
            case 1:
                DeviceSettingsAdapter adapter = owner;
                DeviceSettingsActivity activity = (DeviceSettingsActivity) adapter.host;
                Device device = activity.presenter.device;
                Intent intent = new Intent(activity, ScanDeviceActivity.class);
                // The whole device goes as the "device_info" extra, and request code 26 lets the
                // activity recognise the scan result.
                intent.putExtra("device_info", device);
                activity.startActivityForResult(intent, 26);
                break;
            case 2:
                adapter = owner;
                activity = (DeviceSettingsActivity) adapter.host;
                device = activity.presenter.device;
                // Reopens the settings screen for the same uid one level deeper (depth 1), with
                // request code 91.
                intent = new Intent(activity, DeviceSettingsActivity.class);
                intent.putExtra("uid", device.uid);
                intent.putExtra("depth", 1);
                activity.startActivityForResult(intent, 91);
                break;
            case 3:
                adapter = owner;
                ((DeviceSettingsActivity) adapter.host).confirmDelete();
                break;
            case 4:
                adapter = owner;
                DeviceSettingsActivity parent = (DeviceSettingsActivity) adapter.host;
                // Each command branch stores a new loading dialog in the activity's loadingDialog,
                // replacing any earlier one, before the worker thread starts.
                parent.loadingDialog = new ConnectingDialogFragment(parent.getString(R.string.configuring));
                parent.loadingDialog.prepare();
                parent.loadingDialog.show(parent.getSupportFragmentManager(), "Loading");
                var devicePresenter = parent.presenter;
                devicePresenter.getClass();
                // Accelerometer integration test (DeviceActionRunnable6 case 3).
                var t = new DeviceActionRunnable6(devicePresenter, 3);
                new Thread(t).start();
                break;
            case 5:
                var handler = owner;
                DeviceSettingsActivity task = (DeviceSettingsActivity) handler.host;
                task.loadingDialog = new ConnectingDialogFragment(task.getString(R.string.configuring));
                task.loadingDialog.prepare();
                task.loadingDialog.show(task.getSupportFragmentManager(), "Loading");
                var l = task.presenter;
                // Calibration support is checked before any connection is started; NOT_SUPPORTED
                // shows a message and starts no thread.
                if (l.device.supportsCalibration() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                    ((DeviceSettingsActivity) l.activity).showActionNotSupported();
                } else {
                    // Reads the lock and shows its calibration (ConnectRunnable case 0 -> ActionTask 8).
                    var commandTask = new ConnectRunnable(l, 0);
                    new Thread(commandTask).start();
                }
                break;
            case 6:
                adapter = owner;
                activity = (DeviceSettingsActivity) adapter.host;
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater()
                        .inflate(R.layout.dialog_with_number_picker_text, null);
                NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker);
                numberPicker.setMinValue(0);
                // The picker offers only 0 and 1; the picker instance itself goes to
                // OptionClickListener, so the value is taken when OK is pressed.
                numberPicker.setMaxValue(1);
                alertDialogBuilder.setView(dialogView);
                alertDialogBuilder.setPositiveButton(
                        activity.getString(android.R.string.ok),
                        new OptionClickListener(activity, numberPicker, 1));
                alertDialogBuilder.setNegativeButton(
                        activity.getString(android.R.string.cancel), new DeviceSettingsDialogListener(activity, 0));
                alertDialogBuilder.show();
                break;
            case 7:
                adapter = owner;
                DeviceSettingsActivity presenter = (DeviceSettingsActivity) adapter.host;
                presenter.loadingDialog = new ConnectingDialogFragment(presenter.getString(R.string.configuring));
                presenter.loadingDialog.prepare();
                presenter.loadingDialog.show(presenter.getSupportFragmentManager(), "Loading");
                devicePresenter = presenter.presenter;
                devicePresenter.getClass();
                var actionTask = new DeviceActionTask4(devicePresenter, 0);
                new Thread(actionTask).start();
                break;
            case 8:
                adapter = owner;
                activity = (DeviceSettingsActivity) adapter.host;
                alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                // Watchdog dialog: disable, SOFT reset, HARD reset.
                alertDialogBuilder.setTitle("Watch Dog");
                // Each of the three buttons has its own listener class:
                // DeviceSettingsDialogListener 1 for disable, ResetBrainDialogListener 0 for SOFT
                // and DialogClickListener 2 for HARD.
                alertDialogBuilder.setPositiveButton(R.string.disable, new DeviceSettingsDialogListener(activity, 1));
                alertDialogBuilder.setNegativeButton(
                        "SOFT", new ResetBrainDialogListener(activity, 0));
                DialogClickListener hardListener =
                        new DialogClickListener(activity, 2);
                alertDialogBuilder.setNeutralButton("HARD", hardListener);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.show();
                break;
            default:
                adapter = owner;
                activity = (DeviceSettingsActivity) adapter.host;
                l = activity.presenter;
                l.getClass();
                // Started through the presenter's activity with a plain startActivity, with no
                // extras and no result expected.
                final var activity1 = l.activity;
                Context context = (Context) activity1;
                intent = new Intent(context, DeviceConfigAccessLevelActivity.class);
                ((ZalnovelActivity) activity1).startActivity(intent);
                break;
        }
    }
}
