/*
 * Handles clicks on several rows of the device settings list, choosing the behaviour by the action
 * number fixed at construction. Actions 0 to 2 open other screens for a result, action 3 shows a
 * loading dialog and starts background work on the presenter, and actions 4, 5 and the default
 * open a dialog whose confirm listener carries the chosen value on. Every branch reaches the
 * settings activity through the adapter's host field and casts it to DeviceSettingsActivity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationDeviceListActivity;
import com.sylemex.sentiolibrary.models.Device;

import util.HeaderUtils;
import app.listeners.ActionClickListener;
import device.ui.SeekBarDialogFragment;

public final class DeviceSettingsClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 5 takes the default branch.
     */
    public final int action;
    public final DeviceSettingsAdapter host;
    public DeviceSettingsClickListener2(DeviceSettingsAdapter deviceSettingsAdapter, int i) {
        this.action = i;
        this.host = deviceSettingsAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) host.host;
                deviceSettingsActivity.getClass();
                // Opens the location device list limited to beacon devices by the beacon_devices
                // flag; the answer returns under request code 12.
                Intent intent3 = new Intent(deviceSettingsActivity, LocationDeviceListActivity.class);
                intent3.putExtra("beacon_devices", true);
                deviceSettingsActivity.startActivityForResult(intent3, 12);
                return;
            case 1:
                DeviceSettingsActivity deviceSettingsActivity3 = (DeviceSettingsActivity) host.host;
                Device device = deviceSettingsActivity3.presenter.device;
                // Passes the presenter's current device to the scan screen as device_info; the
                // answer returns under request code 7.
                Intent intent4 = new Intent(deviceSettingsActivity3, ScanDeviceActivity.class);
                intent4.putExtra("device_info", device);
                deviceSettingsActivity3.startActivityForResult(intent4, 7);
                return;
            case 2:
                DeviceSettingsActivity deviceSettingsActivity4 = (DeviceSettingsActivity) host.host;
                BeaconDevice device2 = deviceSettingsActivity4.presenter.device;
                // Opens another settings screen for the same device uid with depth 2; the answer
                // returns under request code 91.
                Intent intent5 = new Intent(deviceSettingsActivity4, DeviceSettingsActivity.class);
                intent5.putExtra("uid", device2.uid);
                intent5.putExtra("depth", 2);
                deviceSettingsActivity4.startActivityForResult(intent5, 91);
                return;
            case 3:
                DeviceSettingsActivity deviceSettingsActivity5 = (DeviceSettingsActivity) host.host;
                // The loading dialog is prepared and shown before the thread starts, so it is
                // visible while the presenter work runs.
                deviceSettingsActivity5.loadingDialog = HeaderUtils.createLoadingDialog(deviceSettingsActivity5);
               deviceSettingsActivity5.loadingDialog.prepare();
               deviceSettingsActivity5.loadingDialog.show(deviceSettingsActivity5.getSupportFragmentManager(), "Loading");
               DevicePresenter deviceSettingsPresenter = deviceSettingsActivity5.presenter;
                deviceSettingsPresenter.getClass();
                // The presenter work runs on a new thread, keeping it off the UI thread.
                new Thread(new DeviceActionRunnable6(deviceSettingsPresenter, 4)).start();
                return;
            case 4:
                DeviceSettingsActivity deviceSettingsActivity6 = (DeviceSettingsActivity) host.host;
                Device device3 = deviceSettingsActivity6.presenter.device;
                String string = deviceSettingsActivity6.getString(R.string.change_potence);
                Integer num = device3.lockPower;
               // The seek bar starts at the stored lock power, or at 63 when the device has none,
               // on a scale up to 127.
               SeekBarDialogFragment seekBarDialogFragment = new SeekBarDialogFragment(num != null ? num: 63, 127, string);
                seekBarDialogFragment.listener = new DeviceLoadingListener(deviceSettingsActivity6);
                seekBarDialogFragment.show(deviceSettingsActivity6.getSupportFragmentManager(), "SeekBarDialog");
                return;
            case 5:
                DeviceSettingsActivity deviceSettingsActivity7 = (DeviceSettingsActivity) host.host;
                deviceSettingsActivity7.getClass();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(deviceSettingsActivity7);
               View inflate = deviceSettingsActivity7.getLayoutInflater().inflate(R.layout.dialog_with_number_picker_text, null);
                NumberPicker numberPicker = (NumberPicker) inflate.findViewById(R.id.numberPicker);
                // The picker offers only 0 and 1; ActionClickListener mode 1 gets the picker to
                // read when OK is pressed.
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(1);
                builder.setView(inflate);
                ActionClickListener clickListener = new ActionClickListener(1, deviceSettingsActivity7, numberPicker);
                builder.setPositiveButton(deviceSettingsActivity7.getString(android.R.string.ok), clickListener);
                DeviceSettingsDialogListener2 dialogListener = new DeviceSettingsDialogListener2(deviceSettingsActivity7, 1);
                builder.setNegativeButton(deviceSettingsActivity7.getString(android.R.string.cancel), dialogListener);
                builder.show();
                return;
            default:
                DeviceSettingsActivity deviceSettingsActivity8 = (DeviceSettingsActivity) host.host;
                deviceSettingsActivity8.getClass();
                androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(deviceSettingsActivity8);
               View inflate2 = deviceSettingsActivity8.getLayoutInflater().inflate(R.layout.dialog_with_number_picker_text, null);
                NumberPicker npLanguage = (NumberPicker) inflate2.findViewById(R.id.numberPicker);
                String[] saying5 = {"FW Version", "FW Original Version", "Device Type", "Original Type"};
                ((EditText) inflate2.findViewById(R.id.editText)).setVisibility( View.GONE);
                // The shared layout's text field is hidden, and the range 0 to 3 matches the four
                // labels in order, so value 2 shows Device Type.
                npLanguage.setMinValue(0);
                npLanguage.setMaxValue(3);
                npLanguage.setDisplayedValues(saying5);
                builder2.setView(inflate2);
                // DialogClickListener9 mode 0 gets the picker to read on OK, while Cancel goes to
                // DialogDismissListener3 mode 0.
                DialogClickListener9 languageClickListener = new DialogClickListener9(0, deviceSettingsActivity8, npLanguage);
                builder2.setPositiveButton(deviceSettingsActivity8.getString(android.R.string.ok), languageClickListener);
                DialogDismissListener3 dialogListener2 = new DialogDismissListener3(0);
                builder2.setNegativeButton(deviceSettingsActivity8.getString(android.R.string.cancel), dialogListener2);
                builder2.show();
               
                return;
        }
    }
}
