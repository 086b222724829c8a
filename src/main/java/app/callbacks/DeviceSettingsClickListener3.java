/*
 * Handles clicks on device settings rows, choosing the action by mode and reaching the
 * DeviceSettingsActivity through the adapter's host. Some rows open another screen, or a dialog
 * whose buttons are handled by other listener classes. Others show a "configuring" loading dialog
 * and then start device work on a new thread, and one forwards the click to the knock-test
 * listener of another class.
 */
package app.callbacks;

import android.view.ViewGroup;
import device.ui.ConnectingDialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.activity.ComponentActivity;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.sentiolibrary.models.Device;


public final class DeviceSettingsClickListener3 implements View.OnClickListener {
  /**
   * Selects the row action; 7 and any unlisted value run the read-time branch.
   */
  public final int mode;
  
  public final DeviceSettingsAdapter owner;
  
  public DeviceSettingsClickListener3(DeviceSettingsAdapter owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }
  
  @Override
  public final void onClick(final View view) {
    switch (this.mode) {
      case 0: {
        // Lets the user pick a climate device from the location's device list; the choice comes
        // back to the activity under request code 3.
        ComponentActivity activity = (DeviceSettingsActivity)this.owner.host;
        activity.startActivityForResult(new Intent((Context)activity, LocationDeviceListActivity.class)
            .putExtra("device_types", new Device.DeviceType[] { Device.DeviceType.CLIMATE }), 3);
        return;
      }
      case 1: {
        final DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity)this.owner.host;
        final Device d = deviceSettingsActivity.presenter.device;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(deviceSettingsActivity);
        LayoutInflater i = deviceSettingsActivity.getLayoutInflater();
        // The type's ordinal decides the timer limits below.
        int ordinal = d.type.ordinal();
        int hoursMax;
        int minutesMax;
        int secondsMax;
        // These device types only allow a timer of up to 30 seconds
        if (ordinal != 16 && ordinal != 52 && ordinal != 54 && ordinal != 55) {
          // Every other type allows up to 17 h 59 min 59 s.
          minutesMax = 59;
          hoursMax = 17;
          secondsMax = 59;
        } else {
          secondsMax = 30;
          minutesMax = 0;
          hoursMax = 0;
        }
        // Each picker is tagged h, m or s and ranges from 0 to its maximum; blocking descendant
        // focus stops the pickers' inner text fields from getting focus.
        final View v = i.inflate(R.layout.dialog_timer, null);
        final NumberPicker hours = (NumberPicker)v.findViewById(R.id.pickerHours);
        hours.setTag("h");
        hours.setVisibility(View.VISIBLE);
        hours.setMaxValue(hoursMax);
        hours.setMinValue(0);
        hours.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        hours.setFormatter(new DeviceSettingsPickerFormatter(2));
        final NumberPicker minutes = (NumberPicker)v.findViewById(R.id.pickerMinutes);
        minutes.setTag("m");
        minutes.setMaxValue(minutesMax);
        minutes.setMinValue(0);
        minutes.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        minutes.setFormatter(new ZeroPadFormatter());
        final NumberPicker seconds = (NumberPicker)v.findViewById(R.id.pickerSeconds);
        seconds.setTag("s");
        seconds.setMaxValue(secondsMax);
        seconds.setMinValue(0);
        seconds.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        seconds.setFormatter(new PickerZeroPadFormatter(3));
        builder.setView(v);
        // OK hands the three pickers to DisableTimerPickerListener; the negative "disable" button
        // goes to DeviceSettingsDialogListener2 in mode 0.
        builder.setPositiveButton(android.R.string.ok, new DisableTimerPickerListener(deviceSettingsActivity, hours, minutes, seconds));
        builder.setNegativeButton(R.string.disable, new DeviceSettingsDialogListener2(deviceSettingsActivity, 0));
        builder.show();
        return;
      }
      case 2: {
        // Unlike the other cases, this dialog uses the adapter's activity field as its context
        // rather than host.
        Context context = this.owner.activity;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        String title = context.getString(R.string.reboot_brain);
        builder.setTitle(title);
        builder.setMessage(context.getString(R.string.are_you_sure_want_reboot_brain));
        // OK is handled by DialogClickListener10 in mode 1 with this adapter, and cancel by
        // DismissDialogListener in mode 3.
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener10(1, this.owner));
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(3));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
        return;
      }
      case 3:
        // The knock test, the same dialog as the superuser section's knock-test row.
        new DeviceDialogClickListener(this.owner, 5).onClick(view);
        return;
      case 4: {
        DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity)this.owner.host;
        Device d = deviceSettingsActivity.presenter.device;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(deviceSettingsActivity);
        View v = deviceSettingsActivity.getLayoutInflater().inflate(R.layout.dialog_with_number_picker, null);
        NumberPicker picker = (NumberPicker)v.findViewById(R.id.numberPicker);
        picker.setMinValue(0);
        picker.setMaxValue(3);
        // Picker values 0 to 3 index these labels, and the central and left buttons swap places.
        // When isGobytouch() is true the order is left, tamper, central, right; otherwise it is
        // central, tamper, left, right.
        picker.setDisplayedValues(new String[] { !d.isGobytouch() ? deviceSettingsActivity.getString(R.string.central_button)
            : deviceSettingsActivity.getString(R.string.left_button), deviceSettingsActivity.getString(R.string.tamper),
            d.isGobytouch() ? deviceSettingsActivity.getString(R.string.central_button) : deviceSettingsActivity.getString(R.string.left_button),
            deviceSettingsActivity.getString(R.string.right_button) });
        String title = deviceSettingsActivity.getString(R.string.button_pressed);
        builder.setTitle(title);
        builder.setView(v);
        // DialogClickListener8 in mode 1 reads the selected index through the picker.
        builder.setPositiveButton(deviceSettingsActivity.getText(android.R.string.ok), new DialogClickListener8(deviceSettingsActivity, picker, 1));
        builder.setNegativeButton(deviceSettingsActivity.getString(android.R.string.cancel), new DeviceSettingsDialogListener(deviceSettingsActivity, 0));
        builder.show();
        return;
      }
      case 5: {
        DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity)this.owner.host;
        // The loading dialog is shown before the ConnectRunnable thread starts, so it covers the
        // whole connection attempt.
        deviceSettingsActivity.loadingDialog = new ConnectingDialogFragment(deviceSettingsActivity.getString(R.string.configuring));
        deviceSettingsActivity.loadingDialog.prepare();
        deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
        DevicePresenter presenter = deviceSettingsActivity.presenter;
        new Thread(new ConnectRunnable(presenter, 2)).start();
        return;
      }
      case 6:
        // The autoconnect script row of the test section.
        ((DeviceSettingsActivity)this.owner.host).runAutoconnectScript();
        return;
      default: {
        DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity)this.owner.host;
        // Same pattern as case 5: the loading dialog goes up first, and then the device task runs
        // on a new thread.
        deviceSettingsActivity.loadingDialog = new ConnectingDialogFragment(deviceSettingsActivity.getString(R.string.configuring));
        deviceSettingsActivity.loadingDialog.prepare();
        deviceSettingsActivity.loadingDialog.show(deviceSettingsActivity.getSupportFragmentManager(), "Loading");
        DevicePresenter presenter = deviceSettingsActivity.presenter;
        // Reads the device clock (DeviceActionTask6 case 4; the read-time row).
        new Thread(new DeviceActionTask6(presenter, 4)).start();
        return;
      }
    } 
  }
}
