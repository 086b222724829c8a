/*
 * Handles clicks on device settings rows, with action picking what the row does and holder.host
 * expected to be a DeviceSettingsActivity. Several actions start ScanDeviceActivity for a result
 * with the presenter's device as device_info. Each uses its own request code, so the activity's
 * result handling can tell them apart. Other actions open small confirm or number picker dialogs
 * whose buttons are wired to other listeners, start calibration on a new thread, or delegate to
 * methods on the activity.
 */
package app.callbacks;

import device.ui.ConnectingDialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;


import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceSettingsClickListener4 implements View.OnClickListener {
    public final DeviceSettingsAdapter holder;
    /**
     * 0 to 7 select a case in onClick; any other value opens the scanner with request code 22.
     */
    public final int action;

    public DeviceSettingsClickListener4(DeviceSettingsAdapter holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Only these original device types open the scanner from here
                int ordinal = holder.device.originalType.ordinal();
                if (ordinal == 2 || ordinal == 3 || ordinal == 26 || ordinal == 42) {
                    DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                    Device device = activity.presenter.device;
                    Intent intent = new Intent(activity, ScanDeviceActivity.class);
                    intent.putExtra("device_info", device);
                    // Here request code 2 is also sent as the resultCode extra; the other scanner
                    // launches send no such extra.
                    intent.putExtra("resultCode", 2);
                    activity.startActivityForResult(intent, 2);
                }
                break;
            }

            case 1: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                Device device = activity.presenter.device;
                Intent intent = new Intent(activity, ScanDeviceActivity.class);
                intent.putExtra("device_info", device);
                activity.startActivityForResult(intent, 10);
                break;
            }

            case 2: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String message = activity.getString(R.string.device_setting_replacement_confirmation);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new ConfirmDialogListener(activity, 1));
                builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(1));
                builder.show();
                break;
            }

            case 3: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_with_number_picker_text, null);
                NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
                EditText text = (EditText) dialogView.findViewById(R.id.editText);
                // The picker allows only 0 or 1; the positive listener receives both the picker
                // and the text field.
                picker.setMinValue(0);
                picker.setMaxValue(1);
                String title = activity.getString(R.string.button_pressed);
                builder.setTitle(title);
                builder.setView(dialogView);
                builder.setPositiveButton(activity.getString(android.R.string.ok),
                        new SettingsClickListener2(activity, text, picker));
                builder.setNegativeButton(activity.getString(android.R.string.cancel),
                        new DeviceSettingsDialogListener(activity, 0));
                builder.show();
                break;
            }

            case 4: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                (activity.loadingDialog = new ConnectingDialogFragment(activity.getString(R.string.configuring))).prepare();
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = activity.presenter;
                // If calibration is not supported, the loading dialog is hidden at once and
                // DeviceSettingsRunnable2 kind 0 is queued to run after this click returns.
                // Otherwise CalibrationTask kind 0 runs on a new thread. presenter.activity must
                // be a DeviceSettingsActivity for the cast above.
                if (presenter.device.supportsCalibration() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                    ConnectionTarget screen = presenter.activity;
                    ((DeviceSettingsActivity) screen).hideLoading();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsRunnable2(screen, 0));
                } else {
                    new Thread(new CalibrationTask(presenter, 0)).start();
                }
                break;
            }

            case 5: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) holder.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_with_number_picker_text, null);
                NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
                // Same 0 to 1 picker as action 3 but with no title and no text field; OK goes to
                // DialogConfirmListener2 kind 1.
                picker.setMinValue(0);
                picker.setMaxValue(1);
                builder.setView(dialogView);
                builder.setPositiveButton(activity.getString(android.R.string.ok),
                        new DialogConfirmListener2(activity, picker, 1));
                builder.setNegativeButton(activity.getString(android.R.string.cancel),
                        new DeviceSettingsDialogListener(activity, 0));
                builder.show();
                break;
            }

            case 6:
                ((DeviceSettingsActivity) holder.host).showTimerDialog();
                break;

            case 7:
                ((DeviceSettingsActivity) holder.host).runDeviceCheck();
                break;

            default: {
                DevicePresenter p = ((DeviceSettingsActivity) holder.host).presenter;
                ConnectionTarget screen = p.activity;
                // Unlike the other launches, this one starts from the presenter's activity rather
                // than holder.host, so that activity must be a ZalnovelActivity.
                Intent myIntent = new Intent((Context) screen, ScanDeviceActivity.class);
                myIntent.putExtra("device_info", p.device);
                ((ZalnovelActivity) screen).startActivityForResult(myIntent, 22);
            }
        }
    }
}
