/*
 * Handles a click on one row of the device settings list, with the row picked by index; every case
 * casts the adapter's host to DeviceSettingsActivity. Depending on the row, it opens a dialog
 * (siren timer, knock test), shows a loading dialog and starts background work on a new Thread
 * with the activity's presenter, launches the firmware update screen, or calls straight into the
 * activity. Indexes above 6 refresh the device the same way as 3.
 */
package app.callbacks;

import android.view.ViewGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.device.TemperatureDevice;
import util.HeaderUtils;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DeviceDialogClickListener implements View.OnClickListener {

    public final int index;
    public final DeviceSettingsAdapter owner;

    public DeviceDialogClickListener(DeviceSettingsAdapter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final int index = this.index;

        final DeviceSettingsAdapter owner = this.owner;

        switch (index)
        {
            case 0:
            {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) owner.host;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Reuses a timer layout as a minutes-and-seconds picker by hiding its hour column.
                final View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_timer, null);
                contentView.findViewById(R.id.pickerHours).setVisibility(View.GONE);
                contentView.findViewById(R.id.titleHours).setVisibility(View.GONE);
                final NumberPicker minutesPicker = (NumberPicker) contentView.findViewById(R.id.pickerMinutes);
                minutesPicker.setFormatter(new TwoDigitFormatter(0));
                // Minutes range from 0 to 9 and seconds from 0 to 59, so the dialog can show up to
                // 9:59.
                minutesPicker.setMaxValue(9);
                minutesPicker.setMinValue(0);

                final int seconds = activity.presenter.device.sirenSecondsActive;

                // Splits the stored siren time: 125 seconds gives 2 here and 125 % 60 = 5 on the
                // seconds picker; under 60, such as 45, the minutes value is 0.
                minutesPicker.setValue(seconds >= 60 ? seconds / 60 : 0);

                // Stops the picker's inner text field from taking focus, so the value is changed
                // by scrolling rather than typing.
                minutesPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                try {

                    // changeValueByOne is a private NumberPicker method reached by reflection. If
                    // it is absent or the call fails, the stack trace is printed and the picker
                    // keeps the value set above.
                    final Method method = minutesPicker.getClass().getDeclaredMethod("changeValueByOne", Boolean.TYPE);
                    method.setAccessible(true);
                    // Invoking it may step the picker by one from the value just set, so the
                    // computed value is set again afterwards.
                    method.invoke(minutesPicker, true);
                    minutesPicker.setValue(seconds >= 60 ? seconds / 60 : 0);
                }
                catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
                    ex.printStackTrace();
                }

                final NumberPicker secondsPicker = (NumberPicker) contentView.findViewById(R.id.pickerSeconds);
                secondsPicker.setFormatter(new TwoDigitFormatter3(1));
                secondsPicker.setMaxValue(59);
                secondsPicker.setMinValue(0);
                secondsPicker.setValue(seconds % 60);
                secondsPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                try {

                    // Same step-and-reset as for minutes, applied to the seconds picker.
                    final Method method2 = secondsPicker.getClass().getDeclaredMethod("changeValueByOne", Boolean.TYPE);
                    method2.setAccessible(true);
                    method2.invoke(secondsPicker, true);
                    secondsPicker.setValue(seconds % 60);
                }
                catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex2) {
                    ex2.printStackTrace();
                }

                builder.setView(contentView);
                // SirenTimePickerListener receives both pickers, so it can read the chosen minutes
                // and seconds when OK is pressed.
                builder.setPositiveButton(activity.getString(R.string.ok), new SirenTimePickerListener(activity, minutesPicker, secondsPicker));
                // "Disable" saves a siren time of 0 seconds, which turns the siren off.
                builder.setNegativeButton(R.string.disable, (d, w) -> new Thread(new DeviceActionRunnable8(0, 2, activity.presenter)).start());
                builder.show();
                return;
            }

            case 1:
            {
                DeviceSettingsActivity activity2 = (DeviceSettingsActivity) owner.host;
                // The loading dialog is stored in the activity's loadingDialog field rather than a
                // local, so later handlers can close it there, as DeviceSettingsTask3 does for its
                // connected case.
                activity2.loadingDialog = HeaderUtils.createLoadingDialog(activity2);
                activity2.loadingDialog.prepare();
                activity2.loadingDialog.show(activity2.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter1 = activity2.presenter;
                // Runs DeviceActionTask10 off the main thread; this handler returns before that
                // task finishes.
                new Thread(new DeviceActionTask10(presenter1, 1)).start();
                return;
            }

            case 2:
            {
                DeviceSettingsActivity activity3 = (DeviceSettingsActivity) owner.host;
                activity3.runDeviceCheck();
                return;
            }

            case 3:
            {
                DeviceSettingsActivity activity4 = (DeviceSettingsActivity) owner.host;
                activity4.refreshDevice(true);
                return;
            }

            case 4:
            {
                DeviceSettingsActivity activity5 = (DeviceSettingsActivity) owner.host;
                activity5.loadingDialog = HeaderUtils.createLoadingDialog(activity5);
                activity5.loadingDialog.prepare();
                activity5.loadingDialog.show(activity5.getSupportFragmentManager(), "Loading");
                final DevicePresenter presenter4 = activity5.presenter;
                // Only the touch-screen kind (TemperatureDevice, gobytouch) can run this command; for other devices the loading
                // dialog opened above is left to showActionNotSupported.
                if (!(presenter4.device instanceof TemperatureDevice)) {
                    ((DeviceSettingsActivity) presenter4.activity).showActionNotSupported();
                }
                else
                {
                    // Starts ConnectRunnable with code 3 on its own thread; the click returns at
                    // once with the loading dialog still open.
                    new Thread(new ConnectRunnable(presenter4, 3)).start();
                }
                return;
            }

            case 5:
            {
                final DeviceSettingsActivity activity6 = (DeviceSettingsActivity) owner.host;

                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity6);
                builder2.setTitle(activity6.getString(R.string.knock_test));
                // The neutral and negative buttons get null listeners here, and DialogShowListener
                // receives the dialog once it is shown. setCancelable(false) keeps back presses
                // and outside taps from closing it.
                builder2.setMessage("Probando...");
                builder2.setNeutralButton("Pausar / Activar", null);
                builder2.setNegativeButton("Finalizar", null);
                builder2.setCancelable(false);
                // DeviceSettingsDismissListener with code 0 runs whenever the dialog closes.
                builder2.setOnDismissListener(new DeviceSettingsDismissListener(activity6, 0));
                final AlertDialog materialAlertDialog = builder2.create();
                materialAlertDialog.setOnShowListener(new DialogShowListener(activity6, materialAlertDialog, 0));
                materialAlertDialog.show();
                final TestResultListener testListener = new TestResultListener(0, materialAlertDialog);
                final DevicePresenter presenter = activity6.presenter;
                // Clears the flags that SettingsClickListener3 sets (stopped) and toggles
                // (pendingSync), so a new test does not start in the state a previous one left.
                // This happens before the worker thread starts, so the worker sees the cleared
                // values.
                presenter.stopped = false;
                presenter.pendingSync = false;
                // The worker gets the presenter, whose flags it can read, and a TestResultListener
                // holding the dialog shown above.
                new Thread(new androidx.lifecycle.MultiTaskRunnable(4, presenter, testListener)).start();
                return;
            }

            case 6:
            {
                final DevicePresenter presenter2 = ((DeviceSettingsActivity) owner.host).presenter;
                final ConnectionTarget target = presenter2.activity;

                // Only NOT_SUPPORTED blocks the update; any other support level opens the update
                // screen.
                if (presenter2.device.supportsOTAUpdates() == DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                    Toast.makeText((DeviceSettingsActivity) target, R.string.device_does_not_support_ota, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Context context = (ZalnovelActivity) target;
                    Intent intent = new Intent(context, ZalnovelDeviceOTA.class);
                    // The update screen gets the address, Bluetooth id, original type and the
                    // whole device. Putting the device itself into an Intent requires it to be
                    // Parcelable or Serializable.
                    intent.putExtra("device_address", presenter2.device.getAddress());
                    intent.putExtra("bluetooth_id", presenter2.device.getBluetoothId());
                    intent.putExtra("original_type", presenter2.device.originalType);
                    intent.putExtra("device", presenter2.device);
                    context.startActivity(intent);
                }

                return;
            }

            default:
            {
                // Any index not listed, such as 7 or -1, falls here and does what case 3 does.
                DeviceSettingsActivity activity7 = (DeviceSettingsActivity) owner.host;
                activity7.refreshDevice(true);
            }
        }
    }
}
