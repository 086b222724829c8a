/*
 * Reacts to a change in the exit-vehicle radio group by mapping the checked button to a
 * Device.AccessMode and starting a ZalnovelActionTask on the settings activity's presenter. The
 * task starts only if one of the group's children is in the pressed state, so check changes made
 * from code without a touch are ignored.
 */
package app.callbacks;

import android.widget.RadioGroup;

import app.zalnovel.tasks.ZalnovelActionTask;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class ExitVehicleCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final DeviceSettingsAdapter owner;

    public ExitVehicleCheckListener(DeviceSettingsAdapter deviceSettingsAdapter) {
        this.owner = deviceSettingsAdapter;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        DeviceSettingsAdapter deviceSettingsAdapter = this.owner;
        deviceSettingsAdapter.getClass();
        boolean pressed = false;
        int childIndex = 0;
        while (true) {
            // The scan stops at the first pressed child; an empty group leaves pressed false.
            if (childIndex >= radioGroup.getChildCount()) {
                break;
            } else if (radioGroup.getChildAt(childIndex).isPressed()) {
                pressed = true;
                break;
            } else {
                childIndex++;
            }
        }
        if (pressed) {
            Device.AccessMode accessMode = Device.AccessMode.NONE;
            // Any id other than the three known buttons falls back to NONE.
            if (i != R.id.btnExitVehicleNone) {
                if (i == R.id.btnExitVehicleAsk) {
                    accessMode = Device.AccessMode.ASK;
                } else if (i == R.id.btnExitVehicleOpen) {
                    accessMode = Device.AccessMode.OPEN;
                }
            }
            DevicePresenter devicePresenter = ((DeviceSettingsActivity) deviceSettingsAdapter.host).presenter;
            devicePresenter.getClass();
            // The task runs on a new thread, so this callback returns without waiting for it.
            new Thread(new ZalnovelActionTask(devicePresenter, accessMode, accessMode, 2)).start();
        }
    }
}
